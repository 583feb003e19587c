/*
 * Shows a 24-hour time-picker dialog as a DialogFragment. Once a time is set, it saves the time
 * under the same viva_setting.xml keys ChangduActivity uses and asks AlarmService to start.
 * newInstance puts the dialog type in the arguments, onCreateDialog reads it back, and onTimeSet
 * receives the picked time.
 */
package viva.reader.changdu;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TimePicker;

import java.util.Calendar;

public class MyDialogFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    public static final int TIME_CHANGDU_PICKER_DiALOG = 1;
    /**
     * The type goes in the arguments bundle, which the framework restores with the fragment.
     */
    public static MyDialogFragment newInstance(int type) {
        MyDialogFragment fragment = new MyDialogFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int type = getArguments().getInt("type");
        // Only TIME_CHANGDU_PICKER_DiALOG builds a dialog; any other type returns null.
        switch (type){
            case TIME_CHANGDU_PICKER_DiALOG:
                return creatChangduTimeDialog();
            default:
                return null;
        }
    }
    private Dialog creatChangduTimeDialog() {
        Calendar c = Calendar.getInstance();
    
       // The picker starts at the current hour and minute, and this fragment receives the result.
       return new TimePickerDialog(getActivity(), this, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
        
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("viva_setting.xml", Context.MODE_PRIVATE).edit();
        editor.putBoolean("changdu_settime",true);
        editor.putInt("changdu_settime_hour",hourOfDay);
        editor.putInt("changdu_settime_minite",minute);
        // commit finishes the write before AlarmService.checkStart is called.
        editor.commit();
        AlarmService.checkStart(getActivity().getApplicationContext());
    }
}

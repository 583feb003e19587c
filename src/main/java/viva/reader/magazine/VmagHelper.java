package viva.reader.magazine;

import android.content.res.AssetManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import viva.reader.app.VivaApplication;
import viva.reader.util.BytesUtil;
import viva.reader.util.FileUtil;

/**
 * File helpers of the magazine reader.
 */
public class VmagHelper {
    private static final String X2_ASSETS = "x2";

    /**
     * Copies the shared X2 page scripts and styles the app ships (assets/x2) into the magazine's
     * workspace, where X2 pages refer to them as "x2/...".
     */
    public static void copyX2Assets(File workSpace) {
        copyAssets(VivaApplication.getAppContext().getAssets(), X2_ASSETS, workSpace);
    }

    private static void copyAssets(AssetManager assets, String path, File workSpace) {
        try {
            String[] names = assets.list(path);
            if (names == null || names.length == 0) {
                InputStream in = assets.open(path);
                try {
                    byte[] data = BytesUtil.readBytes(in, -1);
                    FileUtil.saveFile(new File(workSpace, path), data, 0, data.length);
                } finally {
                    in.close();
                }
                return;
            }
            for (String name : names) {
                copyAssets(assets, path + "/" + name, workSpace);
            }
        } catch (IOException e) {
            // the app ships no such asset: X2 pages then use their own copies
        }
    }

    /**
     * The images of the article an image belongs to: the image files in its folder, by name.
     */
    public static String[] getFilterArticleImages(String imagePath) {
        File[] files = new File(imagePath).getParentFile().listFiles();
        List<String> paths = new ArrayList<String>();
        if (files != null) {
            for (File file : files) {
                String name = file.getName().toLowerCase();
                if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg")
                        || name.endsWith(".png") || name.endsWith(".gif"))) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        String[] result = paths.toArray(new String[paths.size()]);
        Arrays.sort(result);
        return result;
    }
}

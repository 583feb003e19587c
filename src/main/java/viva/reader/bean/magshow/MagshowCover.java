/*
 * Cover header of a magazine-show page, mapped by XStream to a 'head' element with type, title,
 * background, logo, day, yearmonth and a list of content items. It is either filled through
 * XStream and the setters, or built from a cover fragment. That constructor copies the date text
 * shown on screen and picks a preset title by cover type.
 */
package viva.reader.bean.magshow;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.ArrayList;
import java.util.List;

import viva.reader.fragment.magshow.MagshowCoverFragment;

@XStreamAlias("head")
public class MagshowCover {

    @XStreamAlias("type")
    private String type;  
    
    // 标题
    @XStreamAlias("title")
    private MagTitleContent title;  
    
    @XStreamAlias("background")
    private String background;  
    
    @XStreamAlias("logo")
    private String logo;   
    
    @XStreamAlias("day")
    private String day;
    
    @XStreamAlias("yearmonth")
    private String yearmonth;
    
    // Content list
    @XStreamAlias("contents")
    private List<MagshowCoverContent> contents;
    
    /**
     * contents starts as an empty list, so getContents is not null for objects built this way.
     */
    public MagshowCover() {
    	contents = new ArrayList<MagshowCoverContent>();
    }
    
    /**
     * The int type is stored as text and parsed back for the switch. Types 1 to 4 each get a
     * preset title, and any other value leaves title null. Example: type 3 gives title ("4",
     * "快乐城堡"). background starts empty and contents starts as an empty list.
     */
    public MagshowCover(MagshowCoverFragment coverFragment, int type) {
    	day = coverFragment.mTimeDay.getText().toString();
    	yearmonth = coverFragment.mTimeYearMonth.getText().toString();
    	logo = "logo.jpg";
    	this.type = type + "";
    	switch (Integer.valueOf(this.type)) {
		case 1:
			title = new MagTitleContent("5", "背包旅行客");
			break;
		case 2:
			title = new MagTitleContent("5", "天下第一味");
			break;
		case 3:
			title = new MagTitleContent("4", "快乐城堡");
			break;
		case 4:
			title = new MagTitleContent("4", "就爱自拍");
			break;
		default:
			break;
		}
    	background = "";
		contents = new ArrayList<MagshowCoverContent>();
    }

	public List<MagshowCoverContent> getContents() {
		return contents;
	}


	public void setContents(List<MagshowCoverContent> contents) {
		this.contents = contents;
	}

	public String getType() {
		return type;
	}

	public MagTitleContent getTitle() {
		return title;
	}

	public void setTitle(MagTitleContent title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getYearmonth() {
		return yearmonth;
	}

	public void setYearmonth(String yearmonth) {
		this.yearmonth = yearmonth;
	}

}

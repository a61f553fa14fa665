// Stand-in for GSYVideoPlayer's VideoOptionModel: not the real library.
// An ijk player option (category, name, value). The stand-in manager reads "user_agent".
package com.shuyu.gsyvideoplayer.model;

public class VideoOptionModel {
    private final int category;
    private final String name;
    private final String valueString;
    private final int valueInt;

    public VideoOptionModel(int category, String name, String value) {
        this.category = category;
        this.name = name;
        this.valueString = value;
        this.valueInt = 0;
    }

    public VideoOptionModel(int category, String name, int value) {
        this.category = category;
        this.name = name;
        this.valueString = null;
        this.valueInt = value;
    }

    public int getCategory() { return category; }
    public String getName() { return name; }
    /** The string value, or null for an int option. */
    public String getValueString() { return valueString; }
    public int getValueInt() { return valueInt; }
}

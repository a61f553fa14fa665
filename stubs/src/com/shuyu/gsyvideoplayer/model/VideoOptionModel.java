// Stand-in for GSYVideoPlayer's VideoOptionModel: not the real library.
// An ijk player option (category, name, value). The stand-in manager reads "user_agent", a string
// option; category and int values are not kept.
package com.shuyu.gsyvideoplayer.model;

public class VideoOptionModel {
    private final String name;
    private final String valueString;

    public VideoOptionModel(int category, String name, String value) {
        this.name = name;
        this.valueString = value;
    }

    public VideoOptionModel(int category, String name, int value) {
        this.name = name;
        this.valueString = null;
    }

    public String getName() { return name; }
    /** The string value, or null for an int option. */
    public String getValueString() { return valueString; }
}

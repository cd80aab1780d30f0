/*
 * Names the kinds of file content with their lowercase wire text and maps that text back to a
 * constant.
 */
package com.caltevan.akario.model.contentdata;

public enum FileType {
    File ("file"),
    Image ("image"),
    Base64 ("base64"),
    Background ("background"),
    Avatar ("avatar")
    ;

    private final String text;

    private FileType(final String text) {
        this.text = text;
    }

    /* (non-Javadoc)
     * @see java.lang.Enum#toString()
     */
    @Override
    public String toString() {
        return text;
    }

    /**
     * Case-sensitive String overload; the calls in getType pass a String, so they bind here and
     * not to Object equals.
     */
    public boolean equals(String _name){
        return text==null?false:text.equals(_name);
    }

    /**
     * Unknown, differently cased or null text falls back to File: "Image" gives File, while
     * "image" gives Image.
     */
    public static FileType getType(String _type) {
        return (File.equals(_type)) ? File :
                (Image.equals(_type)) ? Image :
                        (Base64.equals(_type)) ? Base64 :
                                (Background.equals(_type)) ? Background :
                                        (Avatar.equals(_type)) ? Avatar :
                                                File;
    }
}

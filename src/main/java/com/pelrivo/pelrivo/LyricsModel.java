/*
 * One lyric line with its time in whole seconds, which the receivers compare with fullTime / 1000.
 * It also holds a checked flag that is set once playback reaches the line.
 */
package com.pelrivo.pelrivo;

public class LyricsModel {
    private String singleLine;
    private Integer time;
    /**
     * The receivers set this flag to true when playback reaches the line; they never clear it.
     */
    private boolean checked;

    public LyricsModel(String singleLine,Integer time,boolean checked) {
        this.singleLine=singleLine;
        this.time=time;
        this.checked=checked;
    }

    public String getSingleLine() {
        return singleLine;
    }

    public Integer getTime() {
        return time;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setSingleLine(String singleLine) {
        this.singleLine = singleLine;
    }

    public void setTime(Integer time) {
        this.time = time;
    }
}

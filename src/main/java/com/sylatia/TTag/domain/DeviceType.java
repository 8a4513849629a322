/*
 * Describes one kind of device: a display name, the filter names tied to it, an icon, an
 * explanation text and an animated-image reference. It only stores and returns values and has no
 * logic beyond toString.
 */
package com.sylatia.TTag.domain;

public class DeviceType {
    private String device_name;
    /**
     * Stored by reference; the getter hands back the same array it was given.
     */
    private String[] filter_name;
    private String icon;
    private String explain;
    /**
     * Only a plain string is stored here. The class itself does not load or validate the
     * animation.
     */
    private String img_gif;

    public String getImg_gif() {
        return img_gif;
    }

    public void setImg_gif(String img_gif) {
        this.img_gif = img_gif;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String[] getFilter_name() {
        return filter_name;
    }

    public void setFilter_name(String[] filter_name) {
        this.filter_name = filter_name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    @Override
    public String toString() {
        return "DeviceType{" +
                "device_name='" + device_name + '\'' +
                ", filter_name='" + filter_name + '\'' +
                ", icon='" + icon + '\'' +
                ", explain='" + explain + '\'' +
                ", img_gif='" + img_gif + '\'' +
                '}';
    }
}

/*
 * Holds one advertisement playlist: id, name, type, update time and an array of AdvertisementModel
 * items. Identity is the id compared without case, and hashCode folds case per character to agree
 * with that. getResources collects each item's non-empty path into a set, so a path shared by
 * several items appears once.
 */
package com.obreria.models.advertisement;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * 定义广告播放列表
 */
public class AdvertisementListModel {
    private String name = "";
    private String id = "";
    /**
     * Defaults to epoch time 0, so any real update time compares later than it.
     */
    private Date updateTime = new Date(0);
    private String type = "";
    /**
     * This stays null until setLists is called; getResources treats null as an empty playlist.
     */
    private AdvertisementModel[] items = null;

    @Override
    public boolean equals(Object o) {
        // Ids "A1" and "a1" are equal. A non-list argument or null gives false.
        return (o instanceof AdvertisementListModel) ? this.getId().equalsIgnoreCase(((AdvertisementListModel) o).getId()) : false;
    }

    @Override
    public int hashCode() {
        int h = 0;
        if (this.id != null) {
            for (int i = 0; i < this.id.length(); i++) {
                // Upper then lower case matches how equalsIgnoreCase compares characters. For
                // example, "Ab" and "aB" both hash as 31*97+98 = 3105.
                h = 31 * h + Character.toLowerCase(Character.toUpperCase(this.id.charAt(i)));
            }
        }
        return h;
    }

    public String getId() {
        return this.id;
    }

    /**
     * Returns the stored array itself, so writes to its slots change this playlist.
     */
    public AdvertisementModel[] getLists() {
        return this.items;
    }

    public String getName() {
        return this.name;
    }

    public Set<String> getResources() {
        Set<String> result = new HashSet<>();
        if (this.items != null) {
            for (AdvertisementModel item : this.items) {
                String path = item.getPath();
                if ((path != null) && (!path.equals(""))) {
                    result.add(path);
                }
            }
        }
        return result;
    }

    public String getType() {
        return this.type;
    }

    public Date getUpdateTime() {
        return this.updateTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLists(AdvertisementModel[] advertisements) {
        this.items = advertisements;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}

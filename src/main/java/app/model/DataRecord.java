/*
 * Holds one entry's title, URL, description, thumbnail URL and sort order as public mutable
 * fields; sortOrder is a boxed Integer and may be null.
 */
package app.model;

public class DataRecord {
    public String title;
    public String url;
    public String description;
    public String thumbnailUrl;
    public Integer sortOrder;

    public DataRecord(String title, String url, String description, String thumbnailUrl, Integer sortOrder) {
        this.title = title;
        this.url = url;
        this.description = description;
        this.thumbnailUrl = thumbnailUrl;
        this.sortOrder = sortOrder;
    }
}

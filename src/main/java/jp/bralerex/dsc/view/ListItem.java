/*
 * Holds one row's data for ListItemAdapter: a title and an asset path for the thumbnail, both
 * readable. It also holds a URL and an order, which can be set but have no getters here.
 */
package jp.bralerex.dsc.view;

public class ListItem {
    private String thumbnailPath;
    private String title;
    private String url;
    private int order;
 
    public void setOrder(int order) {
    	this.order = order;
    }
    
    public String getTitle() {
        return title;
    }
 
    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }
 
    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }
    
    public void setUrl(String url) {
    	this.url = url;
    }
}

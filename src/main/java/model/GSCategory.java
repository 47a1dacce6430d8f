/*
 * A plain holder of one category's fields, each a String, set and read through accessors.
 */
package model;

/**
 * One category of the "cactegory" request.
 */
public class GSCategory {

    /**
     * Order and status have setters but no getters, so they can be stored here but not read back.
     */
    private String category_id, category_name, category_image, category_order, category_status;

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getCategory_image() {
        return category_image;
    }

    public void setCategory_image(String category_image) {
        this.category_image = category_image;
    }

    public void setCategory_order(String category_order) {
        this.category_order = category_order;
    }

    public void setCategory_status(String category_status) {
        this.category_status = category_status;
    }
}

/*
 * Region record for GeoEntity users, linked to a parent region by id and carrying a sort order,
 * with no setters after construction. Its visible flag is reported through getEnabled. toString
 * returns the name, so a Region shows as its name wherever it is turned into text.
 */
package ru.quavinia.android.vo;

public class Region implements GeoEntity {
    private Long id;
	private String name;
	private Long parentId;
    private boolean visible;
    private Integer sortOrder;

    public Region(Long id, String name, Long parentId, boolean visible, Integer sortOrder) {
        this.id = id;
        this.name = name;
        this.parentId = parentId;
        this.visible = visible;
        this.sortOrder = sortOrder;
    }

    @Override
    public Boolean getEnabled() {
        // Autoboxes the primitive flag, so this never returns null.
        return visible;
    }

    public Long getParentId() {
        return parentId;
    }

    public String getName() {
        return name;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}

/*
 * Serializable entity that adds a guid, a resources type string and a list of resources to the
 * name, description and image URL it inherits from ECFEntity.
 */
package com.calbedor.commonframework.module;

import java.util.List;

public final class DetailInfoEntity extends ECFEntity {
	private String guid;
	private String resourcesType;
	/**
	 * Untyped List, so the element type is not checked; setResources stores the caller's list
	 * reference, not a copy.
	 */
	private List resources;
    
    public DetailInfoEntity(){
    	super();
    }

	public final void setDescription(String description) {
		this.description = description;
	}

	public final void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final void setGuid(String guid) {
		this.guid = guid;
	}

	public final void setResources(List resources) {
		this.resources = resources;
	}

	public final void setResourcesType(String resourcesType) {
		this.resourcesType = resourcesType;
	}
}

package com.calbedor.commonframework.module;

import java.io.Serializable;

/**
 * Standalone serializable entity, not derived from ECFEntity, holding a guid, name, description,
 * image URL and link URL, each assigned through its own final setter.
 */
public final class InfoEntity implements Serializable {
	private String guid;
    private String name;
    private String description;
    private String imgUrl;
    private String url;

    public InfoEntity(){
    	super();
    }
	public final void setDescription(String description) {
		this.description = description;
	}
	public final void setGuid(String guid) {
		this.guid = guid;
	}
	public final void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public final void setName(String name) {
		this.name = name;
	}
	public final void setUrl(String url) {
		this.url = url;
	}
}

/*
 * Serializable base holding name, description and image URL, kept protected so subclasses assign
 * them directly in their own setters.
 */
package com.calbedor.commonframework.module;

import java.io.Serializable;

public class ECFEntity implements Serializable {
	protected String name;
    protected String description;
    protected String imgUrl;
    
    public void setDescription(String description) {
		this.description = description;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public void setName(String name) {
		this.name = name;
	}
}

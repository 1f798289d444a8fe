/*
 * Final entity reusing ECFEntity's name, description and image URL, with each setter redeclared
 * final and doing the same assignment.
 */
package com.calbedor.commonframework.module;

public final class SortEntity extends ECFEntity {

	public SortEntity(){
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
}

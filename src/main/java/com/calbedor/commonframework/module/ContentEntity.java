/*
 * Entity with only the name, description and image URL it inherits.
 */
package com.calbedor.commonframework.module;

public final class ContentEntity extends ECFEntity {
	
	public ContentEntity(){
		super();
	}
}

/*
 * Mutable holder of a script's file name, text and version number; unlike the other entities here
 * it is not Serializable.
 */
package com.calbedor.commonframework.module;

public class ScriptEntity {
	private String  fileName = null;
	/**
	 * Version starts at 1 until setVersion changes it; file name and content start null.
	 */
	private int version = 0x01;
	private String scriptContent = null;
	
	public ScriptEntity(){
		super();
	}

	public final String getScriptContent() {
		return scriptContent;
	}

	public final String getFileName() {
		return fileName;
	}

	public final int getVersion() {
		return version;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setScriptContent(String scriptContent) {
		this.scriptContent = scriptContent;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}

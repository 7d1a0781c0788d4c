/*
 * Read-only pair; callers branch on the type string to decide how to use value.
 */
package com.example.rapidnote.entity;

/**
 * 笔记中的一项：type为eText、timeStamp、picture、audio或brush，value为文字或文件路径
 */
public class NoteListItem {
	private String type;
	private String value;

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}
}

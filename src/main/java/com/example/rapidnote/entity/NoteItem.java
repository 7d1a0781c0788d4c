/*
 * Parsed form of one note: its title and its body items in stored order.
 */
package com.example.rapidnote.entity;

import java.util.List;

/**
 * 笔记的index.json(Gson解析)
 */
public class NoteItem {
	private String title;
	private List<NoteListItem> list;

	public String getTitle() {
		return title;
	}

	public List<NoteListItem> getList() {
		return list;
	}
}

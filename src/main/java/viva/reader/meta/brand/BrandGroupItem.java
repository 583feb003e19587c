/*
 * Groups the issues of one brand under one year string, and is filled only through setters.
 * magaList stays null until setMagaList is called.
 */
package viva.reader.meta.brand;

import java.util.List;

/**
 * Issues of one brand published in one year.
 */
public class BrandGroupItem {
	private String year;
	private List<MagazineItem> magaList;

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public List<MagazineItem> getMagaList() {
		return magaList;
	}

	public void setMagaList(List<MagazineItem> magaList) {
		this.magaList = magaList;
	}
}

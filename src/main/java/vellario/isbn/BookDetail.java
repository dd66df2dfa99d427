/*
 * Gson fills the fields by name from the book service's JSON, so each field name, including
 * author_intro and isbn13, has to match its key exactly. Strings start as "" and the lists start
 * empty, and Gson runs these initializers through the implicit no-argument constructor. A key
 * missing from the response therefore keeps its default, while a key sent as JSON null sets the
 * field to null.
 */
package vellario.isbn;

import java.util.ArrayList;

/**
 * One book as the book service describes it. The rating holds the service's rating JSON until
 * BookDetailActivity reduces it to the bare average (or "") before saving.
 */
public class BookDetail {

	private String id = "";
	private String title = "";
	private String subtitle = "";
	/**
	 * Lists because the service sends authors and translators as JSON arrays; getAuthor and
	 * getTranslator return the list itself, so changes made through them alter this object.
	 */
	private ArrayList<String> author = new ArrayList<String>();
	private ArrayList<String> translator = new ArrayList<String>();
	private String publisher = "";
	private String pubdate = "";
	private String pages = "";
	private String price = "";
	private String binding = "";
	private String isbn13 = "";
	private String summary = "";
	private String author_intro = "";
	private String image = "";
	private String rating = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public ArrayList<String> getAuthor() {
		return author;
	}

	/**
	 * Stores the given list without copying it, so the caller and this object share it.
	 */
	public void setAuthor(ArrayList<String> author) {
		this.author = author;
	}

	public ArrayList<String> getTranslator() {
		return translator;
	}

	public void setTranslator(ArrayList<String> translator) {
		this.translator = translator;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getPubdate() {
		return pubdate;
	}

	public void setPubdate(String pubdate) {
		this.pubdate = pubdate;
	}

	public String getPages() {
		return pages;
	}

	public void setPages(String pages) {
		this.pages = pages;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getBinding() {
		return binding;
	}

	public void setBinding(String binding) {
		this.binding = binding;
	}

	public String getIsbn13() {
		return isbn13;
	}

	public void setIsbn13(String isbn13) {
		this.isbn13 = isbn13;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getAuthor_intro() {
		return author_intro;
	}

	public void setAuthor_intro(String author_intro) {
		this.author_intro = author_intro;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}
}

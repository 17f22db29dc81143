package br.com.vallavel.tysdo.itens;

/**
 * One row of the onboarding home list. The header and the footer of the list are items of this
 * class too, told apart by their header/footer flags; their other fields stay unset.
 */
public class ItensOnboarding {

	private int id;
	private int number;
	private int position;
	private String title;
	private String image;
	private String text;
	private String duration;
	private String localization;
	private String todo;
	private String done;
	private String userstatus;
	private String userstatusId;
	private boolean header;
	private boolean footer;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	/**
	 * Row index in the adapter, rewritten each time the row is drawn.
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getLocalization() {
		return localization;
	}

	public void setLocalization(String localization) {
		this.localization = localization;
	}

	public void setTodo(String todo) {
		this.todo = todo;
	}

	public void setDone(String done) {
		this.done = done;
	}

	/**
	 * Status ("todo" or "done") of the viewer's own copy of the task; empty when there is none.
	 */
	public void setUserstatus(String userstatus) {
		this.userstatus = userstatus;
	}

	public String getUserstatusId() {
		return userstatusId;
	}

	public void setUserstatusId(String userstatusId) {
		this.userstatusId = userstatusId;
	}

	public boolean isHeader() {
		return header;
	}

	public void setHeader(boolean header) {
		this.header = header;
	}

	public boolean isFooter() {
		return footer;
	}

	public void setFooter(boolean footer) {
		this.footer = footer;
	}
}

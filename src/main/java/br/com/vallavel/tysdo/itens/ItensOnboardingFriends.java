package br.com.vallavel.tysdo.itens;

/**
 * One row of the onboarding friends lists (recommended, contacts, Facebook). The header and the
 * footer of a list are items of this class too, told apart by their header/footer flags.
 */
public class ItensOnboardingFriends {

	private int id;
	private int position;
	private String username;
	private String usernameTysdo;
	private String email;
	private String image;
	private String todo;
	private String done;
	/**
	 * One of the boxed ConstantsJSONOnboardingFriends.STATUS_* values, compared with ==.
	 */
	private Integer status;
	private boolean follow;
	private boolean byContacts;
	private boolean byFacebook;
	private boolean header;
	private boolean footer;

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Row index in the adapter, rewritten each time the row is drawn.
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsernameTysdo() {
		return usernameTysdo;
	}

	public void setUsernameTysdo(String usernameTysdo) {
		this.usernameTysdo = usernameTysdo;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTodo() {
		return todo;
	}

	public void setTodo(String todo) {
		this.todo = todo;
	}

	public String getDone() {
		return done;
	}

	public void setDone(String done) {
		this.done = done;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public void setFollow(boolean follow) {
		this.follow = follow;
	}

	public boolean isByContacts() {
		return byContacts;
	}

	public void setByContacts(boolean byContacts) {
		this.byContacts = byContacts;
	}

	public boolean isByFacebook() {
		return byFacebook;
	}

	public void setByFacebook(boolean byFacebook) {
		this.byFacebook = byFacebook;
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

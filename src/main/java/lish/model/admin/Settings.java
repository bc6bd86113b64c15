/*
 * Application-wide settings: the language code and whether sale positions need an article, read
 * through get.
 */
package lish.model.admin;

import org.minimalj.backend.Backend;
import org.minimalj.model.Keys;
import org.minimalj.model.annotation.Size;
import org.minimalj.repository.query.By;

public class Settings {

	public static final Settings $ = Keys.of(Settings.class);

	public Integer id;

	@Size(2)
	public String language = "de";

	public Boolean salePositionArticleNotEmpty = Boolean.FALSE;

	/**
	 * This returns the first stored row. If none exists, it returns a new, unsaved object with the
	 * defaults "de" and false.
	 */
	public static Settings get() {
		Settings settings = Backend.findFirst(Settings.class, By.ALL);
		return settings != null ? settings : new Settings();
	}
}

/*
 * Sets up the whole ERP application for the minimalj framework: which classes are stored, how the
 * SQL repository names tables, how users log in and which pages appear in the navigation. The
 * document types in DocumentView.DocumentType drive both the stored classes and the first
 * navigation entries, so a new type added there shows up in both places. The master data pages
 * follow the document pages, and main starts everything in the Swing frontend.
 */
package lish;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

import lish.frontend.admin.MasterDataPage;
import lish.frontend.document.DocumentTablePage;
import lish.model.admin.Department;
import lish.model.admin.Settings;
import lish.model.article.ArticleBase;
import lish.model.common.TextTemplate;
import lish.model.document.BusinessPosition.PositionArticle;
import lish.model.document.DocumentView;
import lish.model.finance.AccountTrx;
import lish.model.person.Person;

import org.minimalj.application.Application;
import org.minimalj.application.Configuration;
import org.minimalj.frontend.action.Action;
import org.minimalj.frontend.impl.swing.Swing;
import org.minimalj.frontend.page.PageAction;
import org.minimalj.repository.Repository;
import org.minimalj.repository.sql.SqlIdentifier;
import org.minimalj.repository.sql.SqlRepository;
import org.minimalj.security.Authentication;

public class ErpApplication extends Application {

	@Override
	public Class<?>[] getEntityClasses() {
		// The entity list is built from the class of each document type, in enum order, followed
		// by the seven fixed master data and finance classes.
		return Stream.concat(Arrays.stream(DocumentView.DocumentType.values()).map(t -> t.clazz), //
				Stream.of(AccountTrx.class, TextTemplate.class, Settings.class, Department.class, Person.class, ArticleBase.class, PositionArticle.class)).toArray(Class<?>[]::new);
	}

	@Override
	public Repository createRepository() {
		return new SqlRepository(this) {
			@Override
			protected SqlIdentifier createSqlIdentifier() {
				// A position class is registered as entity and as list table of its document:
				// both names must stand for the one table.
				return new SqlIdentifier(sqlDialect.getMaxIdentifierLength()) {
					@Override
					public String table(String identifier, Collection<String> alreadyUsedIdentifiers) {
						// The already used names are dropped, so the name built for a class does
						// not depend on which tables were named before it.
						return super.table(identifier, List.of());
					}
				};
			}
		};
	}

	@Override
	public Authentication createAuthentication() {
		// Users come from a text file whose path is read from configuration, with users.properties
		// when no value is set.
		return new LisheaneAuthentication(Configuration.get("MjUserFile", "users.properties"));
	}

	@Override
	public List<Action> getNavigation() {
		List<Action> actions = new ArrayList<>();
		// There is one table page per document type, in enum order, and these come before the
		// master data pages.
		for (DocumentView.DocumentType documentType : DocumentView.DocumentType.values()) {
			actions.add(new PageAction(new DocumentTablePage(documentType)));
		}
		// Each key given to a MasterDataPage is used both as a table column and as a form line, so
		// the list decides what can be edited.
		Stream.of(new MasterDataPage<>(Person.class, Person.$.name, Person.$.address, Person.$.email), new MasterDataPage<>(Department.class, Department.$.name),
				new MasterDataPage<>(ArticleBase.class, ArticleBase.$.name, ArticleBase.$.serialNumberHandling, ArticleBase.$.charges),
				new MasterDataPage<>(PositionArticle.class, PositionArticle.$.articleBase, PositionArticle.$.variation),
				new MasterDataPage<>(TextTemplate.class, TextTemplate.$.documentType, TextTemplate.$.language, TextTemplate.$.active, TextTemplate.$.header, TextTemplate.$.footer),
				new MasterDataPage<>(Settings.class, Settings.$.language, Settings.$.salePositionArticleNotEmpty)).forEach(page -> actions.add(new PageAction(page)));
		return actions;
	}

	public static void main(String[] args) {
		// The Swing frontend gets the application instance and then drives it.
		Swing.start(new ErpApplication());
	}
}

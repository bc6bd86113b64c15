/*
 * A document position that refers to a PositionArticle and checks that the article is present when
 * articleNotEmpty() requires it. The nested PositionArticle combines an ArticleBase with an
 * optional variation text and is stored as a code of its own.
 */
package lish.model.document;

import java.util.List;

import lish.model.article.ArticleBase;

import org.minimalj.model.Code;
import org.minimalj.model.Keys;
import org.minimalj.model.Rendering;
import org.minimalj.model.annotation.NotEmpty;
import org.minimalj.model.annotation.Size;
import org.minimalj.model.validation.Validation;
import org.minimalj.model.validation.ValidationMessage;

@SuppressWarnings("unchecked")
public abstract class BusinessPosition<POS extends BusinessPosition<POS, DOC>, DOC extends BusinessDocument<DOC, POS>> extends DocumentPosition<POS, DOC> implements Validation {

	public PositionArticle article;

	@Override
	public PositionArticle getArticle() {
		return article;
	}

	@Override
	public POS getKeys() {
		return (POS) Keys.of(getClass());
	}

	@Override
	public POS getPosition() {
		// The self-type cast lets shared code treat this object as the concrete position type.
		return (POS) this;
	}

	@Override
	public List<ValidationMessage> validate() {
		// This gives one empty-field message on the article when no article is set and
		// articleNotEmpty() returns true. In every other case it gives an empty list.
		return article == null && articleNotEmpty() ? List.of(Validation.createEmptyValidationMessage(getKeys().getArticle())) : List.of();
	}

	public static class PositionArticle implements Code, Rendering {

		public static final PositionArticle $ = Keys.of(PositionArticle.class);

		public Integer id;

		@NotEmpty
		public ArticleBase articleBase;

		@Size(64)
		public String variation;

		public boolean hasVariations() {
			// Any non-null variation counts, whatever its text.
			return variation != null;
		}

		@Override
		public CharSequence render() {
			// With the base name "Chair" and the variation "red" the result is "Chair red".
			// Without a variation it is just "Chair".
			return variation != null ? articleBase.name + " " + variation : articleBase.name;
		}
	}
}

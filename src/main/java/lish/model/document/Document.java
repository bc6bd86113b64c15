/*
 * Base type for business documents that hold an ordered list of positions plus date, address,
 * email, note and department, with subclasses supplying key objects, status, person access, editor
 * and page. init fills date and department from the current login and, for documents with texts,
 * copies header and footer from a matching text template. Related documents and archive files are
 * loaded on first access into transient caches that stay until cleared. Files for a document live
 * in a directory built from the concrete class's simple name and the document number, used by
 * writeFile, loadRelatedFiles and the PDF action. The nested transaction and actions delete draft
 * documents, write and show a PDF, and open the document's person.
 */
package lish.model.document;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.swing.filechooser.FileSystemView;

import lish.LisheaneAuthentication;
import lish.backend.document.DocumentVariationsTransaction;
import lish.backend.sync.FileUtil;
import lish.frontend.document.AbstractDocumentEditor;
import lish.frontend.document.DocumentPage;
import lish.frontend.person.PersonPage;
import lish.model.admin.Department;
import lish.model.admin.Settings;
import lish.model.article.ArticleBase;
import lish.model.common.DboBase;
import lish.model.common.TextTemplate;
import lish.model.finance.AccountTrx;
import lish.model.person.Person;
import lish.model.person.PersonView;
import lish.model.purchase.Bill;
import lish.model.purchase.Intake;
import lish.model.purchase.Purchase;
import lish.model.sale.Delivery;
import lish.model.sale.Invoice;
import lish.model.sale.Offer;
import lish.model.sale.Reminder;
import lish.model.sale.Sale;
import lish.report.DocumentPdfGenerator;
import lish.report.DocumentPdfPage;
import lish.repository.LisheaneRepository;

import org.minimalj.backend.Backend;
import org.minimalj.frontend.Frontend;
import org.minimalj.frontend.action.ActionGroup;
import org.minimalj.frontend.impl.swing.toolkit.SwingFrontend;
import org.minimalj.frontend.page.Page;
import org.minimalj.model.Keys;
import org.minimalj.model.ViewUtils;
import org.minimalj.model.annotation.NotEmpty;
import org.minimalj.model.annotation.Searched;
import org.minimalj.model.annotation.Size;
import org.minimalj.model.annotation.Visible;
import org.minimalj.model.annotation.Width;
import org.minimalj.repository.query.By;
import org.minimalj.repository.query.Criteria;
import org.minimalj.transaction.Transaction;
import org.minimalj.util.ClassHolder;
import org.minimalj.util.Codes;
import org.minimalj.util.IdUtils;
import org.minimalj.util.StringUtils;
import org.minimalj.util.resources.Resources;

@SuppressWarnings("unchecked")
public abstract class Document<DOC extends Document<DOC, POS>, POS extends DocumentPosition<POS, DOC>> extends DboBase {

	/**
	 * New documents start with this marker in number until a real number is assigned.
	 */
	public static final String NUMBER_UNSET = "UNSET";
	public Integer id;

	@Size(32) @Searched
	@NotEmpty @Width(value = Width.SMALLER, maxWidth = Width.SMALLER)
	public String number = NUMBER_UNSET;

	@Visible("positionsVisible")
	public List<POS> positions = new ArrayList<>();

	@NotEmpty
	public LocalDate date;

	@Size(1023) @Searched
	public String address;

	@Size(255)
	public String email;

	@Size(1023) @Searched
	public String note;

	@NotEmpty
	public Department department;

	/**
	 * Transient, so it is not stored with the document.
	 */
	public transient DocumentStatus oldStatus;

	public transient Boolean sendMail;

	abstract public DOC getKeys();

	abstract public POS getPositionKeys();

	abstract public Object getStatusKey();

	public abstract DocumentStatus getDocumentStatus();

	public abstract void setDocumentStatus(DocumentStatus stat);

	public abstract PersonView getPerson();
	
	public abstract void setPerson(PersonView person);
	
	abstract public Criteria getPersonCriteria();
	
	public void init() {
		// Each call overwrites date and department, so init is meant for a fresh document before
		// user edits.
		date = LocalDate.now();
		department = LisheaneAuthentication.getDepartment();

		if (this instanceof DocumentWithTexts) {
			DocumentWithTexts document = (DocumentWithTexts) this;
			// The concrete class is mapped to its document type, and only an active template of
			// that type in the settings language qualifies; the first match wins, and with no
			// match header and footer stay unchanged.
			DocumentView.DocumentType documentType = DocumentView.DocumentType.valueOf(getClass());
			Optional<TextTemplate> textTemplate = Codes.get(TextTemplate.class).stream()
					.filter(t -> t.isActive() && t.documentType == documentType && StringUtils.equals(t.language, Settings.get().language))
					.findFirst();
			textTemplate.ifPresent(t -> {
				document.getDocumentTexts().header = t.header;
				document.getDocumentTexts().footer = t.footer;
			});
		}
	}

	public interface DocumentWithTexts {
		public DocumentTexts getDocumentTexts();
	}
	
	public static class DocumentTexts {
	
		public static final DocumentTexts $ = Keys.of(DocumentTexts.class);
		
		@Size(32)
		public String subject;
		
		@Size(1023)
		public String header;
		
		@Size(1023)
		public String footer;		

	}

	/**
	 * Used for copy
	 */
	public void from(Document<?, ?> source) {
		// Only header data is copied; id, number, date, status and positions are left for the
		// caller to set.
		department = source.department;
		setPerson(source.getPerson());
		address = source.address;
		note = source.note;
		email = source.email;
	}
		
	public void getActions(ActionGroup actions) {
		// A subclass returning null from createEditor gets no edit action.
		AbstractDocumentEditor editor = createEditor();
		if (editor != null) {
			actions.add(editor);
		}
	}
	
	public void getDetailActions(ActionGroup actions) {
		// is called to add additional actions customized for this document type
	}
	
	public final boolean showEditor(Consumer<DOC> finishedListener) {
		// selectionChanged runs before isEnabled so the enabled state reflects this document; the
		// finished listener is set before run so it receives the edited result. Returns false when
		// there is no editor or it is disabled.
		AbstractDocumentEditor editor = createEditor();
		if (editor != null) {
			editor.selectionChanged(this);
			if (editor.isEnabled()) {
				editor.setFinishedListener(finishedListener);
				editor.run();
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	public abstract AbstractDocumentEditor createEditor();

	public abstract DocumentPage<DOC, POS> createPage(List<DocumentView> relatedDocuments);

	public void loadRelatedDocuments(ArrayList<DocumentView> relatedDocuments) {
	}

	public transient ArrayList<DocumentView> relatedDocuments;
	
	public List<DocumentView> getRelatedDocuments() {
		// On a key object the getter returns the key for the property instead of loading anything.
		if (Keys.isKeyObject(this)) return Keys.methodOf(this, "relatedDocuments");
		// Loaded once through the subclass hook, then sorted ascending by date and reversed, so
		// the newest document comes first; later calls reuse the list until the field is set to
		// null.
		if (relatedDocuments == null) {
			relatedDocuments = new ArrayList<>(); 
			loadRelatedDocuments(relatedDocuments);
			relatedDocuments.sort(Comparator.comparing((final DocumentView o) -> o.date));
			Collections.reverse(relatedDocuments);
		}
		return relatedDocuments;
	}
	
	public transient List<RelatedFile> relatedFiles;
	
	public List<RelatedFile> getRelatedFiles() {
		if (Keys.isKeyObject(this)) return Keys.methodOf(this, "relatedFiles");
		// Cached after the first directory scan; DocumentPdfAction clears the field after writing
		// a new PDF so the next call rescans.
		if (relatedFiles == null) {
			relatedFiles = loadRelatedFiles();
		}
		return relatedFiles;
	}
	
	public String getAddressDisplay() {
		// For key objects the method key is registered with address as the value it depends on;
		// otherwise the plain address is returned.
		if (Keys.isKeyObject(this)) return Keys.methodOf(this, "addressDisplay", address);
		return address;
	}
	
	/**
	 * One file found in the document's archive directory; the back reference to the document is
	 * set by loadRelatedFiles and can only be read through getDocument.
	 */
	public static class RelatedFile {

		public static final RelatedFile $ = Keys.of(RelatedFile.class);

	    private Document<?,?> document;

	    @Size(10000)
		public String name;

		@Size(Size.TIME_WITH_SECONDS)
		public LocalDateTime date;

	    public Long size;

	    public Document<?,?> getDocument() {
			return document;
		}
	}
	
	public boolean positionsVisible() {
		return true;
	}
	
	public void setPerson(Person person) {
		// A full Person is reduced to a PersonView before the abstract setter is used.
		setPerson(ViewUtils.view(person, new PersonView()));
	}
	
	public boolean isNewOrDraft() {
		// True for documents never saved (no id) as well as for saved drafts.
		return id == null || getDocumentStatus() == DocumentStatus.draft;
	}

	public boolean isFirstPositionOfGroup(POS position, Function<POS, Object> groupingFunction) {
		// The position is found by equals; one not in the list throws IllegalArgumentException.
		// With grouping values A, A, B the results for indexes 0, 1, 2 are true, false, true; null
		// values compare equal to each other.
		int index = positions.indexOf(position);
		if (index < 0) throw new IllegalArgumentException();
		if (index == 0) return true;
		POS previousPosition = positions.get(index - 1);
		Object groupingValue = groupingFunction.apply(position);
		Object previousGroupingValue = groupingFunction.apply(previousPosition);
		if (!Objects.equals(groupingValue, previousGroupingValue)) return true;
		return false;
	}

	public boolean isLastPositionOfGroup(POS position, Function<POS, Object> groupingFunction) {
		// Mirror of isFirstPositionOfGroup looking at the next position: with values A, A, B the
		// results are false, true, true.
		int index = positions.indexOf(position);
		if (index < 0) throw new IllegalArgumentException();
		if (index == positions.size() -1 ) return true;
		POS nextPosition = positions.get(index + 1);
		Object groupingValue = groupingFunction.apply(position);
		Object nextGroupingValue = groupingFunction.apply(nextPosition);
		if (!Objects.equals(groupingValue, nextGroupingValue)) return true;
		return false;
	}


	/**
	 * Filled on the first query for a saved document and not refreshed afterwards.
	 */
	private transient Boolean hasVariations;
	
	public boolean hasVariations() {
		// A saved document asks the backend through a transaction keyed by class and id; an
		// unsaved one checks its in-memory positions, skipping positions without article.
		if (id != null) {
			if (hasVariations == null) hasVariations = Backend.execute(new DocumentVariationsTransaction(new ClassHolder<>(getClass()), id));
			return hasVariations.booleanValue();
		} else {
			return positions.stream().anyMatch(p -> p.getArticle() != null && p.getArticle().hasVariations());
		}
	}
	
	public boolean hasCharges() {
		// Looks only at in-memory positions; positions without article are skipped.
		return positions.stream().anyMatch(p -> p.getArticle() != null && p.getArticle().articleBase.hasCharges());
	}
	
	public boolean hasSerialNumbers(boolean atIntake) {
		// At intake only articles tracked in stock count; otherwise any handling other than none
		// counts.
		Predicate<BusinessPosition.PositionArticle> predicate = atIntake ? 
				(a -> a.articleBase.getSerialNumberHandling() == ArticleBase.SerialNumberHandling.inStock) : 
					(a -> a.articleBase.getSerialNumberHandling() != ArticleBase.SerialNumberHandling.none);
		return positions.stream()
				.map(DocumentPosition::getArticle)
				.filter(a -> a != null)
				.anyMatch(predicate);
	}


	public BigDecimal sumAccountTrx(AccountTrx.AccountTrxType type) {
		// Sums amount over the account transactions linked to this document id with the given
		// type.
		return LisheaneRepository.<AccountTrx, BigDecimal>sum(AccountTrx.$.amount, By.field(AccountTrx.$.document, id).and(By.field(AccountTrx.$.type, type)));
	}
	
	public BigDecimal sumAccountTrx(AccountTrx.AccountTrxType type, AccountTrx.AccountTrxType type2) {
		// Either type matches, and the result is combined with the document condition by and, so
		// only this document's rows are summed.
		Criteria typeCriteria = By.field(AccountTrx.$.type, type).or(By.field(AccountTrx.$.type, type2));
		return LisheaneRepository.<AccountTrx, BigDecimal>sum(AccountTrx.$.amount, By.field(AccountTrx.$.document, id).and(typeCriteria));
	}


	public Optional<File> getDirectory(boolean create) {
		// First the class directory, then a subdirectory named after number inside it; create
		// decides whether missing directories are made, and an empty Optional from FileUtil passes
		// through.
		Optional<File> classDirectory = FileUtil.getDirectory(getClass().getSimpleName(), create);
		return FileUtil.getDirectory(classDirectory, number, create);
	}
	
	public File[] getFiles() {
		Optional<File> directory = getDirectory(false);
		// Without a directory, or when listFiles yields null (the map then gives an empty
		// Optional), an empty array is returned.
		return directory.map(d -> d.listFiles()).orElse(new File[0]);
	}

	public void writeFile(Frontend.NamedFile file) throws IOException {
		// Creates the directory when needed; an existing file of the same name is overwritten, and
		// a missing directory shows an error instead of throwing.
		Optional<File> directory = getDirectory(true);
		if (directory.isPresent()) {
			// only the plain file name is used, so the file stays inside the archive directory
			File targetFile = new File(directory.get(), new File(file.name).getName()); 
			Files.write(targetFile.toPath(), file.content, StandardOpenOption.WRITE, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
		} else {
			Frontend.showError("Konnte Datei nicht in Archiv kopieren");
		}
	}
	
	public List<RelatedFile> loadRelatedFiles() {
		// One entry per directory item in listing order, with the last-modified time converted to
		// local date-time in the system zone.
		List<RelatedFile> relatedFiles = new ArrayList<>();
		for (File file : getFiles()) {
			RelatedFile relatedFile = new RelatedFile();
			relatedFile.document = this;
			relatedFile.name = file.getName();
			relatedFile.size = file.length();
			relatedFile.date = LocalDateTime.ofInstant(Instant.ofEpochMilli(file.lastModified()), ZoneId.systemDefault());
			relatedFiles.add(relatedFile);
		}
		return relatedFiles;
	}



	/**
	 * Runs in the backend and rereads the document by id, so the draft check uses the stored
	 * status rather than the caller's copy.
	 */
	public record DeleteDocumentTransaction(Document<?, ?> document) implements Transaction<Void> {
		
		@Override
		public Void execute() {
			Document<?, ?> readDocument = read(document.getClass(), IdUtils.getId(document));
			if (readDocument == null) {
				// if the document was created and not saved -> no document
				// no error
				return null;
			}
			// A non-draft aborts before anything is deleted.
			if (readDocument.getDocumentStatus() != DocumentStatus.draft) {
				throw new IllegalArgumentException("Nur Entwürfe können gelöscht werden");
			}

			// Deliveries of a sale or intakes of a purchase are found by their reference and
			// deleted before the document itself.
			if (readDocument instanceof Sale) {
				Sale bestellung = (Sale) readDocument;
				bestellung.deliveries = repository().find(Delivery.class, By.field(Delivery.$.sale, bestellung));
				bestellung.deliveries.forEach(repository()::delete);
			} else if (readDocument instanceof Purchase) {
				Purchase purchase = (Purchase) readDocument;
				purchase.intakes = repository().find(Intake.class, By.field(Intake.$.purchase, purchase));
				purchase.intakes.forEach(repository()::delete);
			}
			
			repository().delete(readDocument);
			
			return null;
		}
		
	}
	

	/**
	 * Offered only for drafts via accept; after the backend deletion, status and id are cleared so
	 * the listener receives the document as unsaved.
	 */
	public static class DocumentDeleteAction extends DocumentPage.DocumentAction {

		@Override
		public void run() {
			Document<?, ?> document = getSelectedObject();
			Backend.execute(new DeleteDocumentTransaction(document));
			document.setDocumentStatus(null);
			document.id = null;
			getFinishedListener().accept(document);
		}
		
		@Override
		public boolean accept(DocumentStatus documentStatus) {
			return documentStatus == DocumentStatus.draft;
		}

	}

	/**
	 * Generates the PDF for the selected document, stores it in the archive and shows it; mainPage
	 * is optional and used only by non-Swing frontends.
	 */
	public static class DocumentPdfAction extends DocumentPage.DocumentAction {
		public final Page mainPage;
		
		public DocumentPdfAction(Page mainPage) {
			this.mainPage = mainPage;
		}
		
		@Override
		public void run() {
			Document<?, ?> document = getSelectedObject();
			show(document, mainPage);
			// Drops the cached file list so the new PDF appears on the next getRelatedFiles call.
			document.relatedFiles = null;
			getFinishedListener().accept(document);
		}

		public static void show(Document<?, ?> document) {
			show(document, null);
		}
		
		public static void show(Document<?, ?> document, Page mainPage) {
			byte[] fileContent;
			File targetFile = null;
			String name = null;
			try {
				fileContent = new DocumentPdfGenerator().print(document);
				// Without an archive directory the PDF goes to the user's default directory.
				File directory = document.getDirectory(true).orElse(FileSystemView.getFileSystemView().getDefaultDirectory());
				// The first 19 characters have the form yyyy-MM-ddTHH:mm:ss (fractions of a second
				// are cut off), and removing colons gives yyyy-MM-ddTHHmmss for a file-name-safe
				// stamp.
				String timestamp = LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME).substring(0, 19).replace(":", "");
				name = document.number + "_" + timestamp + ".pdf";
				targetFile = new File(directory, name);
				Files.write(targetFile.toPath(), fileContent);
			} catch (IOException x) {
				// On a write or generation failure the error is shown and nothing is opened.
				Frontend.showError(x.getLocalizedMessage());
				return;
			}
            if (Frontend.getInstance() instanceof SwingFrontend) {
				// a Swing frontend opens the written file directly
				SwingFrontend swingFrontend = (SwingFrontend) Frontend.getInstance();
				swingFrontend.show(targetFile);
            } else {
				// Other frontends show a PDF page, as a detail beside mainPage when one is given.
				if (mainPage != null) {
					Frontend.showDetail(mainPage, new DocumentPdfPage(document, name), true);
				} else {
					Frontend.show(new DocumentPdfPage(document, name));					
				}
            }
		}
		
		@Override
		public boolean accept(DocumentStatus documentStatus) {
			return true;
		}

	}

	/**
	 * Opens the page of the selected document's person; the constructor's document only chooses
	 * the label.
	 */
	public static class DocumentPersonAction extends DocumentPage.DocumentAction {
		private final Document<?, ?> document;
		
		public DocumentPersonAction(Document<?, ?> document) {
			this.document = document;
		}
		
		protected Object[] getNameArguments() {
			// Sales-side document classes are labelled customer, purchase-side ones supplier, and
			// any other type person.
			if (document instanceof Sale || document instanceof Delivery || document instanceof Invoice || document instanceof Offer || document instanceof Reminder) {
				return new Object[] { Resources.getString("Customer") };			
			} else if (document instanceof Purchase || document instanceof Intake || document instanceof Bill) {
				return new Object[] { Resources.getString("Supplier") };							
			} else {
				return new Object[] {Resources.getString("Person")};	
			} 
		}
		
		
		@Override
		protected void updateEnabled(Object selectedObject) {
			// A view without both customer and supplier, or a document without person, disables
			// the action; other selections fall through to the base check.
			if (selectedObject instanceof DocumentView) {
				DocumentView docv = (DocumentView) selectedObject;
				if (docv.customer == null && docv.supplier == null) {
					setEnabled(false);
					return;
				}
			} else if (selectedObject instanceof Document<?,?>) {
				if (((Document<?,?>) selectedObject).getPerson() == null) {
					setEnabled(false);
					return;
				}
			}
			super.updateEnabled(selectedObject);
		}

		@Override
		public void run() {
			// Uses the currently selected document, not the one given to the constructor.
			Document<?, ?> document = getSelectedObject();
			PersonView person = document.getPerson();
			Frontend.show(new PersonPage(person));
		}
		
		@Override
		public boolean accept(DocumentStatus documentStatus) {
			return true;
		}

	}

}

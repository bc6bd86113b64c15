/*
 * JUnit tests for document behaviour, run against the backend of ErpApplication after one
 * class-level login. Helpers build sales, initialise documents and save through Backend, and most
 * tests check one document feature: defaults, copying, editing, related documents, archive files,
 * PDF output, deletion, grouping, sums and position validation. Objects saved by one test stay in
 * the backend for the rest of the run, so the tests share that state.
 */
package lish.model.document;

import static lish.model.finance.AccountTrx.AccountTrxType.*;
import static org.junit.Assert.*;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import lish.ErpApplication;
import lish.frontend.document.AbstractDocumentEditor;
import lish.model.admin.Department;
import lish.model.admin.Settings;
import lish.model.article.ArticleBase;
import lish.model.common.TextTemplate;
import lish.model.document.BusinessPosition.PositionArticle;
import lish.model.document.Document.DeleteDocumentTransaction;
import lish.model.document.Document.DocumentPersonAction;
import lish.model.finance.AccountTrx;
import lish.model.finance.AccountTrx.AccountTrxType;
import lish.model.person.PersonView;
import lish.model.purchase.Intake;
import lish.model.purchase.Purchase;
import lish.model.sale.Delivery;
import lish.model.sale.Invoice;
import lish.model.sale.Offer;
import lish.model.sale.Sale;
import lish.model.sale.Sale.SalePosition;
import lish.report.DocumentPdfGenerator;

import org.junit.BeforeClass;
import org.junit.Test;
import org.minimalj.application.Application;
import org.minimalj.backend.Backend;
import org.minimalj.frontend.Frontend.NamedFile;
import org.minimalj.frontend.action.ActionGroup;
import org.minimalj.model.validation.InvalidValues;
import org.minimalj.model.validation.ValidationMessage;
import org.minimalj.security.Subject;
import org.minimalj.security.UserPasswordAuthentication.RetrieveUserTransaction;
import org.minimalj.security.model.UserPassword;
import org.minimalj.util.CloneHelper;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

public class DocumentTest {

	@BeforeClass
	public static void login() throws Exception {
		// Points the archive at a fresh temporary directory; the archive test resolves the written
		// file against this same property.
		System.setProperty("archive", Files.createTempDirectory("archive").toString());
		Application.setInstance(new ErpApplication());
		Department department = new Department();
		department.name = "Verkauf";
		// The init test expects a new offer to carry this department's name, so it relies on this
		// department being saved here.
		save(department);
		UserPassword login = new UserPassword();
		login.user = "demo";
		login.password = "demo".toCharArray();
		// Looks up the demo user's stored login and makes a subject for it the current one, before
		// any test calls the backend.
		Subject.setCurrent(Backend.getInstance().getAuthentication().createSubject(Backend.execute(new RetrieveUserTransaction(login))));
	}

	/**
	 * Builds an unsaved sale with one position of quantity 1000 per argument; no arguments give no
	 * positions, and a single null article gives one position without an article.
	 */
	private static Sale sale(PositionArticle... articles) {
		Sale sale = init(new Sale());
		// nanoTime keeps numbers distinct between sales, which matters for the per-number archive
		// directory and the PDF text search.
		sale.number = "S" + System.nanoTime();
		for (PositionArticle article : articles) {
			SalePosition position = new SalePosition();
			position.qty = new BigDecimal("1000");
			position.article = article;
			position.document = sale;
			sale.positions.add(position);
		}
		return sale;
	}

	private static <T extends Document<?, ?>> T init(T document) {
		document.init();
		return document;
	}

	/**
	 * Tests keep the returned object rather than the argument, for example to read its id.
	 */
	private static <T> T save(T object) {
		return Backend.save(object);
	}

	@Test
	public void init() {
		// Saves one template per document type, but only the offer template is active, so only
		// offers should pick up its header and footer.
		for (DocumentView.DocumentType type : DocumentView.DocumentType.values()) {
			TextTemplate template = new TextTemplate();
			template.documentType = type;
			template.language = "de";
			template.active = type == DocumentView.DocumentType.offer;
			template.header = "Kopf";
			template.footer = "Fuss";
			save(template);
		}
		// init must fill in today's date, the saved department and the active template's texts.
		Offer offer = init(new Offer());
		assertEquals(List.of(LocalDate.now(), "Verkauf", "Kopf", "Fuss"), List.of(offer.date, offer.department.name, offer.texts.header, offer.texts.footer));
		// There is no active invoice template, and the header is already set, so init is expected
		// to leave the existing header as it is.
		Invoice invoice = new Invoice();
		invoice.texts.header = "Alt";
		assertEquals("Alt", init(invoice).texts.header);
	}

	@Test
	public void from() {
		Sale sale = sale();
		sale.person = new PersonView();
		sale.address = "Weg 1";
		sale.note = "Notiz";
		sale.email = "a@b.ch";
		Delivery delivery = new Delivery();
		// from copies department, person, address, note and email from the sale; the assertion
		// checks each of the five.
		delivery.from(sale);
		assertEquals(List.of(sale.department, sale.person, "Weg 1", "Notiz", "a@b.ch"), List.of(delivery.department, delivery.person, delivery.address, delivery.note, delivery.email));
	}

	@Test
	public void editor() {
		Sale sale = save(sale());
		ActionGroup actions = new ActionGroup(null);
		// The test expects the editor action to be the first item that getActions adds to the
		// group.
		sale.getActions(actions);
		@SuppressWarnings("unchecked")
		AbstractDocumentEditor<Sale, ?> editor = (AbstractDocumentEditor<Sale, ?>) actions.getItems().get(0);
		editor.selectionChanged(sale);
		assertTrue(editor.isEnabled());
		// Once the sale is released, the editor turns disabled on selection, and showEditor
		// returns false.
		sale.status = DocumentStatus.released;
		editor.selectionChanged(sale);
		assertFalse(editor.isEnabled());
		assertFalse(sale.showEditor(null));
	}

	@Test
	public void relatedDocuments() {
		Sale sale = save(sale());
		// Saves day 2 before day 1, and the assertions expect that same order back from
		// getRelatedDocuments.
		for (int day = 2; day > 0; day--) {
			Delivery delivery = init(new Delivery());
			delivery.date = LocalDate.of(2026, 1, day);
			delivery.sale = sale;
			save(delivery);
		}
		assertEquals(2, sale.getRelatedDocuments().get(0).date.getDayOfMonth());
		assertEquals(1, sale.getRelatedDocuments().get(1).date.getDayOfMonth());
	}

	@Test
	public void archive() throws Exception {
		Sale sale = sale();
		assertEquals(0, sale.getFiles().length);
		NamedFile file = new NamedFile();
		// The name carries a parent-path prefix; the check below expects the file inside
		// Sale/<number>/ under the bare name brief.txt.
		file.name = "../brief.txt";
		file.content = new byte[3];
		sale.writeFile(file);
		assertTrue(new File(System.getProperty("archive"), "Sale/" + sale.number + "/brief.txt").isFile());
		assertEquals("brief.txt", sale.getRelatedFiles().get(0).name);
		// The reported size is the content length, three bytes.
		assertEquals(3L, (long) sale.getRelatedFiles().get(0).size);
	}

	@Test
	public void pdf() throws Exception {
		// One position without an article is enough to print; page 1 of the PDF must contain the
		// sale number.
		Sale sale = sale((PositionArticle) null);
		assertTrue(new PdfTextExtractor(new PdfReader(new DocumentPdfGenerator().print(sale))).getTextFromPage(1).contains(sale.number));
	}

	@Test
	public void delete() {
		Delivery delivery = init(new Delivery());
		delivery.sale = save(sale());
		delivery = save(delivery);
		Intake intake = init(new Intake());
		intake.purchase = save(init(new Purchase()));
		intake = save(intake);
		// Deleting the sale and the purchase also removes the linked delivery and intake, as the
		// null reads below show.
		Backend.execute(new DeleteDocumentTransaction(delivery.sale));
		Backend.execute(new DeleteDocumentTransaction(intake.purchase));
		// Deleting a sale that was never saved must not fail.
		Backend.execute(new DeleteDocumentTransaction(sale()));
		assertNull(Backend.read(Sale.class, delivery.sale.id));
		assertNull(Backend.read(Delivery.class, delivery.id));
		assertNull(Backend.read(Purchase.class, intake.purchase.id));
		assertNull(Backend.read(Intake.class, intake.id));
		Sale released = sale();
		released.status = DocumentStatus.released;
		// A released document cannot be deleted; the transaction throws with this message.
		DeleteDocumentTransaction transaction = new DeleteDocumentTransaction(save(released));
		assertEquals("Nur Entwürfe können gelöscht werden", assertThrows(IllegalArgumentException.class, () -> Backend.execute(transaction)).getMessage());
		assertTrue(new Document.DocumentDeleteAction().accept(DocumentStatus.draft) && !new Document.DocumentDeleteAction().accept(DocumentStatus.released));
	}

	@Test
	public void personAction() {
		// The action's label depends on the document type, and differs between a sale and an
		// intake.
		assertEquals("Kunde anzeigen", new DocumentPersonAction(new Sale()).getName());
		assertEquals("Lieferant anzeigen", new DocumentPersonAction(new Intake()).getName());
		Sale sale = sale();
		DocumentPersonAction action = new DocumentPersonAction(sale);
		// Both a plain sale and a view without a person leave the action disabled; it is enabled
		// only once the view has a person.
		action.selectionChanged(sale);
		assertFalse(action.isEnabled());
		action.selectionChanged(new DocumentView(sale));
		assertFalse(action.isEnabled());
		sale.person = new PersonView();
		action.selectionChanged(new DocumentView(sale));
		assertTrue(action.isEnabled());
	}

	@Test
	public void grouping() {
		Sale sale = sale(null, null, null);
		List<SalePosition> positions = sale.positions;
		// All three positions start at 1000, so setting the third to 1 forms the groups [0, 1] and
		// [2] by quantity.
		positions.get(2).qty = BigDecimal.ONE;
		assertFalse(sale.isFirstPositionOfGroup(positions.get(1), p -> p.qty));
		assertTrue(sale.isFirstPositionOfGroup(positions.get(2), p -> p.qty));
		assertFalse(sale.isLastPositionOfGroup(positions.get(0), p -> p.qty));
		assertTrue(sale.isLastPositionOfGroup(positions.get(1), p -> p.qty));
		// A position that is not in the sale's list is rejected with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> sale.isLastPositionOfGroup(new SalePosition(), p -> p.qty));
	}

	@Test
	public void articles() {
		ArticleBase base = new ArticleBase();
		base.name = "Velo";
		base.charges = true;
		base.serialNumberHandling = ArticleBase.SerialNumberHandling.atDelivery;
		PositionArticle plain = new PositionArticle();
		plain.articleBase = save(base);
		// Cloning before saving gives a second article on the same base that differs only by its
		// variation.
		PositionArticle variation = CloneHelper.clone(plain);
		variation.variation = "rot";
		plain = save(plain);
		variation = save(variation);
		// hasVariations is true when any position's article has a variation, for saved and unsaved
		// sales alike.
		assertTrue(save(sale(plain, variation)).hasVariations());
		assertFalse(save(sale(plain)).hasVariations());
		assertTrue(sale(variation).hasVariations());
		assertFalse(sale(plain).hasVariations());
		assertTrue(sale(plain).hasCharges());
		// With delivery-time serial handling, hasSerialNumbers gives opposite answers for its two
		// flag values.
		assertTrue(sale(plain).hasSerialNumbers(false));
		assertFalse(sale(plain).hasSerialNumbers(true));
	}

	@Test
	public void sums() {
		for (AccountTrxType type : AccountTrxType.values()) {
			AccountTrx trx = new AccountTrx();
			trx.document = 4711;
			trx.type = type;
			// Amounts are ordinal + 1, all on document 4711; the payment sum 2 and the payment
			// plus discount sum 5 mean payment has amount 2 and discount amount 3.
			trx.amount = BigDecimal.valueOf(type.ordinal() + 1);
			save(trx);
		}
		Sale sale = sale();
		sale.id = 4711;
		assertEquals(2, sale.sumAccountTrx(payment).intValue());
		assertEquals(5, sale.sumAccountTrx(payment, discount).intValue());
		sale.id = 4712;
		// Without matching transactions the sum is exactly BigDecimal.ZERO.
		assertEquals(BigDecimal.ZERO, sale.sumAccountTrx(payment));
	}

	@Test
	public void articleRule() {
		Sale sale = sale((PositionArticle) null);
		SalePosition position = sale.positions.get(0);
		// With no setting saved, a position without an article passes validation.
		assertTrue(position.validate().isEmpty());
		Settings settings = new Settings();
		settings.salePositionArticleNotEmpty = true;
		save(settings);
		// Once the setting is on, the single message names the article property.
		assertEquals("article", position.validate().get(0).getProperty().getName());
		// A project sale is exempt from the rule again.
		sale.saleType = Sale.SaleType.project;
		assertTrue(position.validate().isEmpty());
		sale.positions.add(new SalePosition());
		assertTrue(position.articleNotEmpty());
	}

	@Test
	public void serialNumbers() {
		// Entry counts follow the quantity rounded down: 2.7 gives two blanks, existing entries
		// are kept and then padded or cut, and 0.5 or an invalid quantity gives an empty list.
		assertEquals(List.of("", ""), DocumentPosition.updateSerialNumberList(new BigDecimal("2.7"), null));
		assertEquals(List.of("A", "", ""), DocumentPosition.updateSerialNumberList(new BigDecimal(3), List.of("A")));
		assertEquals(List.of("A"), DocumentPosition.updateSerialNumberList(BigDecimal.ONE, List.of("A", "B")));
		assertEquals(List.of(), DocumentPosition.updateSerialNumberList(new BigDecimal("0.5"), List.of("A")));
		assertEquals(List.of(), DocumentPosition.updateSerialNumberList(InvalidValues.createInvalidBigDecimal("x"), null));
		List<ValidationMessage> messages = new ArrayList<>();
		// Checks five entries against a stock list of A alone.
		DocumentPosition.validateSerialNumbers(messages, new Sale().getPositionKeys().serialNumbers, List.of("", "B", "A", "A", "A"), List.of("A"));
		// After the first message is skipped, B gives the not-in-stock message, and the second and
		// third repeats of A each give a duplicate message.
		assertEquals(List.of("Seriennummer nicht an Lager", "Doppelte Seriennummer", "Doppelte Seriennummer"),
				messages.stream().skip(1).map(ValidationMessage::getFormattedText).toList());
	}
}

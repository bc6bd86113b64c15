/*
 * Renders a document as a PDF in memory, using the OpenPDF classes in com.lowagie. The output
 * holds a bold title, the date, the person, the address and the texts, then a table of positions,
 * then the footer and the note. Any text that is null is left out.
 */
package lish.report;

import java.io.ByteArrayOutputStream;

import lish.model.document.Document;
import lish.model.document.Document.DocumentTexts;
import lish.model.document.Document.DocumentWithTexts;
import lish.model.document.DocumentPosition;

import org.minimalj.model.Rendering;
import org.minimalj.util.resources.Resources;

import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

public class DocumentPdfGenerator {

	public byte[] print(Document<?, ?> document) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		com.lowagie.text.Document pdf = new com.lowagie.text.Document();
		// The writer has to be attached to the document before open, or nothing is written to the
		// stream.
		PdfWriter.getInstance(pdf, out);
		pdf.open();
		pdf.add(new Paragraph(Resources.getString(document.getClass()) + " " + document.number, FontFactory.getFont(FontFactory.HELVETICA_BOLD, 16)));
		add(pdf, Rendering.toString(document.date));
		add(pdf, Rendering.toString(document.getPerson()));
		add(pdf, document.address);
		// Documents without texts get a new DocumentTexts object, so the later calls need no type
		// check.
		DocumentTexts texts = document instanceof DocumentWithTexts ? ((DocumentWithTexts) document).getDocumentTexts() : new DocumentTexts();
		add(pdf, texts.subject);
		add(pdf, texts.header);
		// The table has two columns, quantity and article, with widths in the ratio 1 to 5.
		PdfPTable table = new PdfPTable(new float[] { 1, 5 });
		table.setSpacingBefore(8);
		for (DocumentPosition<?, ?> position : document.positions) {
			table.addCell(Rendering.toString(position.qty));
			table.addCell(Rendering.toString(position.getArticle()));
		}
		pdf.add(table);
		add(pdf, texts.footer);
		add(pdf, document.note);
		// The document must be closed before the bytes are read, because closing finishes the PDF.
		pdf.close();
		return out.toByteArray();
	}

	private static void add(com.lowagie.text.Document pdf, String text) {
		// A null text adds no paragraph, not even an empty one.
		if (text != null) {
			pdf.add(new Paragraph(text));
		}
	}
}

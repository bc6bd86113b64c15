/*
 * Shows a stored PDF file of a document inside the frontend. The file named by name is read from
 * the document's directory and embedded in an HTML page as base64 data.
 */
package lish.report;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Base64;

import lish.model.document.Document;

import org.minimalj.frontend.Frontend;
import org.minimalj.frontend.Frontend.IContent;
import org.minimalj.frontend.page.Page;

public class DocumentPdfPage implements Page {

	private final Document<?, ?> document;
	private final String name;

	public DocumentPdfPage(Document<?, ?> document, String name) {
		this.document = document;
		this.name = name;
	}

	@Override
	public String getTitle() {
		return name;
	}

	@Override
	public IContent getContent() {
		try {
			// The directory is looked up without being created. If it is missing, orElseThrow
			// throws NoSuchElementException, and a missing file throws IOException.
			byte[] content = Files.readAllBytes(new File(document.getDirectory(false).orElseThrow(), name).toPath());
			// The whole file is placed inline as a data URI, so the HTML grows with the size of
			// the PDF.
			return Frontend.getInstance().createHtmlContent("<embed type=\"application/pdf\" width=\"100%\" height=\"100%\" src=\"data:application/pdf;base64," + Base64.getEncoder().encodeToString(content) + "\">");
		} catch (IOException x) {
			// The failure is rethrown unchecked, because getContent cannot declare IOException.
			throw new UncheckedIOException(x);
		}
	}
}

/*
 * Parses a UTF-8 XML file into a DOM, serializes it back to text, decodes MIME encoded-words in
 * that text, applies NFKC normalization and parses the result again. The returned Document
 * therefore reflects the normalized text, not the raw file. Both parsers have external entity and
 * external DTD loading switched off.
 */
package com.talrarex.PZ.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.Normalizer;

import javax.mail.internet.MimeUtility;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class XMLAnalyzer {
	public static Document convertFileToXML(File file) throws Exception {
		Document xmlFile = null;
		String xmlContent = null;
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		// keep the parser from loading external entities and DTDs
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		FileInputStream inputStream = new FileInputStream(file);
		// Reading through a UTF-8 reader fixes the character set regardless of the encoding the
		// XML declaration names.
		InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
		try {
			InputSource inputSource = new InputSource(reader);
			Document doc = documentBuilderFactory.newDocumentBuilder().parse(inputSource);
			StringWriter stw = new StringWriter();
			// A transformer with no stylesheet copies the DOM unchanged into the writer as XML
			// text.
			Transformer serializer = TransformerFactory.newInstance().newTransformer();
			serializer.transform(new DOMSource(doc), new StreamResult(stw));

			if (stw != null) {
				xmlContent = stw.toString();
				byte[] utf8Bytes = xmlContent.getBytes("UTF-8");
				xmlContent = new String(utf8Bytes, "UTF-8");
				// Replaces RFC 2047 encoded-words of the form =?charset?encoding?text?= with their
				// decoded characters; text without them passes through unchanged.
				xmlContent = MimeUtility.decodeText(xmlContent);
				// NFKC folds compatibility characters, e.g. a full-width letter A becomes plain A
				// and the ligature fi becomes the two letters f and i.
				xmlContent = Normalizer.normalize(xmlContent, Normalizer.Form.NFKC);
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				DocumentBuilder builder = factory.newDocumentBuilder();
				xmlFile = builder.parse(new InputSource(new StringReader(xmlContent)));
			}
		} finally {
			// Closing the reader also closes the stream beneath it, and a second close of a
			// FileInputStream has no effect.
			if(reader!=null) reader.close();
			if(inputStream!=null) inputStream.close();
		}

		return xmlFile;
	}
}

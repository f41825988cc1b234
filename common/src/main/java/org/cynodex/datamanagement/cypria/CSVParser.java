/*
 * Splits delimited text read from a UTF-8 stream into records, returning one record per readLine
 * call as an array of field strings. Characters come through an 8K buffer: peekNextChar refills it
 * and nextChar advances past the current character. The parser keeps the next unprocessed
 * character in currentChar between calls, so each record starts where the previous one stopped.
 * Reading must go through this one instance in sequence, because the buffer, offset and lookahead
 * are shared state.
 */
package org.cynodex.datamanagement.cypria;

import com.codename1.io.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class CSVParser {

	private char separatorChar;
	/**
	 * fileProgress adds bufferSize after each refill, so it counts decoded characters read so far,
	 * not bytes.
	 */
	private final char[] buffer = new char[8 * 1024];
	private int bufferOffset;
	private int bufferSize = -1;
	private Reader reader;
	private int currentChar = -1;
	private int fileProgress = 0;

	public CSVParser(char separatorChar, InputStream is) {
		this.separatorChar = separatorChar;
		try {
			this.reader = new InputStreamReader(is, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			Log.e(ex);
		}
	}

	public CSVParser(InputStream is) {
		this(',', is);
	}

	private int nextChar() throws IOException {
		int ch = peekNextChar();
		bufferOffset++;
		return ch;
	}
	
	public int fileProgress() {
		return fileProgress;
	}

	private int peekNextChar() throws IOException {
		int ch = -1;
		// At end of stream this returns -1 without moving bufferOffset, and a later call tries to
		// read again.
		if (bufferOffset >= bufferSize) {
			bufferSize = reader.read(buffer);
			if (bufferSize == -1) {
				return ch;
			}
			fileProgress += bufferSize;
			bufferOffset = 0;
		}
		ch = buffer[bufferOffset];
		return ch;
	}

	/**
	 * Returns an empty array at end of input or when reading fails.
	 */
	public String[] readLine() {
		String[] result;
		try {
			List<String> line = parse();
			result = line.toArray(new String[line.size()]);
		} catch (IOException ex) {
			Log.e(ex);
			result = new String[0];
		}

		return result;

	}

	private List<String> parse() throws IOException {
		StringBuilder stringBuf = new StringBuilder();
		boolean isQuoteMode = false;
		List<String> currentList = new ArrayList<>();
		if (currentChar == -1) {
			currentChar = nextChar();
		}
		while (currentChar > -1) {
			if (isQuoteMode) {
				// A doubled quote inside a quoted field gives one literal quote, so "a""b" becomes
				// a"b. A single quote ends quote mode, and any text after it is appended to the
				// same field.
				if (currentChar == '\"') {
					int next = peekNextChar();
					if (next == '\"') {
						stringBuf.append('\"');
						nextChar();
					} else {
						isQuoteMode = false;
					}
				} else {
					// Separators and line breaks are kept while in quote mode, so a quoted field
					// can contain commas or span lines.
					stringBuf.append((char) currentChar);
				}
			} else {
				// A quote only opens quote mode at the start of a field; elsewhere it is kept as
				// an ordinary character.
				if (stringBuf.length() == 0 && currentChar == '\"') {
					isQuoteMode = true;
					currentChar = nextChar();
					continue;
				}
				if (currentChar == separatorChar) {
					currentList.add(stringBuf.toString());
					stringBuf = new StringBuilder();
					currentChar = nextChar();
					continue;
				}
				if (currentChar == '\n' || currentChar == '\r') {
					// Any run of CR and LF ends the record, so CRLF endings and blank lines never
					// produce empty records.
					while (currentChar == '\n' || currentChar == '\r') {
						currentChar = nextChar();
					}
					// An empty last field is dropped, so "a,b," gives two fields, not three.
					if(stringBuf.length() > 0)
					currentList.add(stringBuf.toString());
					return currentList;
				}
				stringBuf.append((char) currentChar);
			}
			currentChar = nextChar();
		}
		if (stringBuf.length() > 0)
			currentList.add(stringBuf.toString());
		return currentList;
	}
}

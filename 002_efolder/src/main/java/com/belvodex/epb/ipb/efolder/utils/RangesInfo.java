package com.belvodex.epb.ipb.efolder.utils;

import com.belvodex.epb.ipb.efolder.EFolderException;
import com.belvodex.ipb.base.annotations.Internal;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Internal
public class RangesInfo {

	/**
	 * Accepts a single "bytes=from-to" range; either side may be empty, but multiple ranges do not
	 * match.
	 */
	private final static Pattern RANGE_PATTERN = Pattern.compile(("bytes=([0-9]*)-([0-9]*)"));

	private final Long readFrom;
	private final Long readTo;
	private final Long size;

	/**
	 * Stores readFrom inclusive and readTo exclusive. For size 1000: "bytes=-100" gives 900..1000,
	 * "bytes=200-" gives 200..1000, "bytes=0-99" gives 0..100.
	 */
	public RangesInfo(String bytes, long contentSize) throws EFolderException {
		this.size = contentSize;

		Matcher m = RANGE_PATTERN.matcher(bytes);
		if (m.matches()) {
			String fromStr = m.group(1);
			String toStr = m.group(2);
			// "bytes=-" has both sides empty and reaches Long.valueOf with an empty string, which
			// throws NumberFormatException.
			if (fromStr.isEmpty()) {
				// read last n
				readFrom = size - Long.valueOf(toStr);
				readTo = size;
			} else if (toStr.isEmpty()) {
				// read from m to the end
				readFrom = Long.valueOf(fromStr);
				readTo = size;
			} else {
				// read from m to n, or to the end where n lies beyond it
				readFrom = Long.valueOf(fromStr);
				readTo = Math.min(Long.valueOf(toStr) + 1, size);
			}
		} else {
			// A string that does not match the pattern raises IllegalArgumentException, not the
			// declared EFolderException.
			throw new IllegalArgumentException("Wrong byte input");
		}
	}

	public Long length() {
		// readTo is exclusive
		return readTo - readFrom;
	}

	/**
	 * Construction bounds only the end of a "from-to" range; callers should test this before
	 * reading. A suffix longer than the content gives a negative readFrom and is reported as not
	 * satisfiable.
	 */
	public boolean isSatisfiable() {
		return 0 <= readFrom && readFrom < readTo && readTo <= size;
	}

	public Long getReadFrom() {
		return readFrom;
	}

	public Long getReadTo() {
		return readTo;
	}
}

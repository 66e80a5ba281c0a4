package com.d.c;

import java.lang.reflect.Array;

public class MatrixDecoder {
	public static final String TAG = MatrixDecoder.class.getSimpleName();

	// Walks the key matrix: the first half holds the column steps, the second half the row offsets;
	// the output length is stored in the last row of the first half.
	public static String decode(final int[][] m) throws NullPointerException {
		if (m == null) {
			throw new NullPointerException("key is null");
		}

		final int K = m.length / 2;

		final int lastRowIdx = K - 1;
		final int lastElemIdx = m[lastRowIdx].length - 1;

		// Rows are copied through a byte cast, so each value wraps into -128..127; no row may be
		// longer than row 0, which sets the copy's width.
		byte[][] mapk = (byte[][])Array.newInstance(byte.class, new int[] { m.length, m[0].length });

		for (int i=0; i < m.length; i++) {
			for (int j=0; j < m[i].length; j++) {
				mapk[i][j] = (byte)m[i][j];
			}
		}

		int row = 0;
		int i = 0;

		// The length is the second-to-last element of row K-1; a negative value throws
		// NegativeArraySizeException.
		final int l = mapk[lastRowIdx][lastElemIdx - 1];
		byte[] x = new byte[l];

		int move = 0;
		while (i < l) {
			final int oMove = mapk[row][move * 2];
			final int move2 = mapk[row + K][move * 2];
			final int move3 = mapk[move2][oMove * 2];

			row = move2 + mapk[move2 + K][oMove * 2];

			x[i] = (byte)move3;

			move = oMove;

			i++;
		}

		// Bytes are read with the platform default charset.
		return new String(x);
	}

}

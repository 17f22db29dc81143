package br.com.vallavel.tysdo;

/**
 * Box blur of ARGB pixels. Each pixel becomes the average of the pixels within the radius, first
 * along the rows and then along the columns; pixels past the border repeat the edge pixel. A
 * fractional radius gives the two outermost pixels of the window a partial weight.
 */
public class TysdoBoxBlurFilter {

	private float radius;

	public TysdoBoxBlurFilter() {
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	/**
	 * Blurs the w * h pixels, stored row by row, and returns them in a new array. The input is
	 * left unchanged.
	 */
	public int[] filter(int[] argbPixels, int w, int h) {
		int[] tmp = new int[w * h];
		int[] out = new int[w * h];

		if (radius <= 0) {
			System.arraycopy(argbPixels, 0, out, 0, w * h);
			return out;
		}

		// Each pass writes its result transposed, so the second pass blurs the columns and turns
		// the pixels back to rows.
		blur(argbPixels, tmp, w, h, radius);
		blur(tmp, out, h, w, radius);

		return out;
	}

	private static void blur(int[] in, int[] out, int width, int height, float radius) {
		int r = (int) radius;
		float f = radius - r;
		float divisor = 2 * r + 1 + 2 * f;
		int widthMinus1 = width - 1;
		int inIndex = 0;

		for (int y = 0; y < height; y++) {
			int outIndex = y;
			int ta = 0, tr = 0, tg = 0, tb = 0;

			for (int i = -r; i <= r; i++) {
				int rgb = in[inIndex + clamp(i, 0, widthMinus1)];
				ta += (rgb >>> 24);
				tr += (rgb >> 16) & 0xff;
				tg += (rgb >> 8) & 0xff;
				tb += rgb & 0xff;
			}

			for (int x = 0; x < width; x++) {
				float sa = ta, sr = tr, sg = tg, sb = tb;
				if (f > 0) {
					int p1 = in[inIndex + clamp(x - r - 1, 0, widthMinus1)];
					int p2 = in[inIndex + clamp(x + r + 1, 0, widthMinus1)];
					sa += f * ((p1 >>> 24) + (p2 >>> 24));
					sr += f * (((p1 >> 16) & 0xff) + ((p2 >> 16) & 0xff));
					sg += f * (((p1 >> 8) & 0xff) + ((p2 >> 8) & 0xff));
					sb += f * ((p1 & 0xff) + (p2 & 0xff));
				}
				out[outIndex] = (toByte(sa / divisor) << 24) | (toByte(sr / divisor) << 16)
						| (toByte(sg / divisor) << 8) | toByte(sb / divisor);

				// Slide the window one pixel: add the pixel entering on the right and remove the
				// one leaving on the left.
				int rgbIn = in[inIndex + clamp(x + r + 1, 0, widthMinus1)];
				int rgbOut = in[inIndex + clamp(x - r, 0, widthMinus1)];
				ta += (rgbIn >>> 24) - (rgbOut >>> 24);
				tr += ((rgbIn >> 16) & 0xff) - ((rgbOut >> 16) & 0xff);
				tg += ((rgbIn >> 8) & 0xff) - ((rgbOut >> 8) & 0xff);
				tb += (rgbIn & 0xff) - (rgbOut & 0xff);

				outIndex += height;
			}
			inIndex += width;
		}
	}

	private static int clamp(int value, int min, int max) {
		return value < min ? min : (value > max ? max : value);
	}

	private static int toByte(float value) {
		int v = (int) (value + 0.5f);
		return v > 255 ? 255 : (v < 0 ? 0 : v);
	}
}

package viva.reader.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The magshow working directory: page pictures (NAME.jpg), the content xml and the zip of both
 * that is uploaded.
 */
public class MagshowXmlUtil {

	/**
	 * 杂志秀工作目录，结尾没有 "/"
	 */
	public static String path = new File(Environment.getExternalStorageDirectory(), "lifetime/magshow").getPath();

	private static final String XML_NAME = "magshow.xml";
	private static final String ZIP_NAME = "magshow.zip";

	private static MagshowXmlUtil mInstance;

	public static synchronized MagshowXmlUtil getInstance() {
		if (mInstance == null) {
			mInstance = new MagshowXmlUtil();
		}
		return mInstance;
	}

	private File getDir() {
		File dir = new File(path);
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * Draws the view as it is now laid out; null when it has no size yet.
	 */
	public Bitmap getImageViewBitmap(View view) {
		if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Writes bitmap as NAME.jpg in the working directory; a null bitmap writes nothing.
	 */
	public void saveMagshowImg(String name, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(new File(getDir(), name + ".jpg"));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/**
	 * Writes the xml, then zips it with every picture of the working directory.
	 */
	public void generateXmlZip(String xml) {
		File dir = getDir();
		byte[] data = xml.getBytes();
		ZipOutputStream zip = null;
		try {
			FileUtil.saveFile(new File(dir, XML_NAME), data, 0, data.length);
			zip = new ZipOutputStream(new FileOutputStream(new File(dir, ZIP_NAME)));
			File[] files = dir.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				if (files[i].isFile() && !ZIP_NAME.equals(files[i].getName())) {
					zip.putNextEntry(new ZipEntry(files[i].getName()));
					zip.write(read(files[i]));
					zip.closeEntry();
				}
			}
			zip.close();
		} catch (IOException e) {
			e.printStackTrace();
			close(zip);
			zip = null;
			new File(dir, ZIP_NAME).delete();
		} finally {
			close(zip);
		}
	}

	/**
	 * type 1 gives the zip made by generateXmlZip, any other type the xml; null when missing.
	 */
	public byte[] getFile(int type) {
		File file = new File(path, type == 1 ? ZIP_NAME : XML_NAME);
		try {
			return file.exists() ? read(file) : null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void deleteFile(File file) {
		FileUtil.deleteFileTree(file);
	}

	private byte[] read(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			return BytesUtil.readBytes(in, (int) file.length());
		} finally {
			close(in);
		}
	}

	private void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}

/*
 * Paginates a text file for a reader screen by memory-mapping it and wrapping lines with a shared
 * Paint. open maps the file and resets positions. buildPage reads byte paragraphs from readPos,
 * splits them to textWidth with breakText and stops at linesPerPage, stepping readPos back over
 * any unused text. nextPage and prevPage move beginPos forward or backward and rebuild lines, and
 * draw renders them with a progress and time/battery footer. beginPos and readPos are byte offsets
 * into buffer, so they must stay on charset character boundaries.
 */
package com.calbedor.esbook.view.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.calbedor.tools.ImageUtility;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class BookPageFactory {
	private ByteBuffer buffer = null;// 文件内容映射到内存的缓冲区
	private int fileSize = 0;// 文件内容长度
	/**
	 * beginPos is the byte offset of the current page top; readPos is where the next page starts
	 * once buildPage has run.
	 */
	private int beginPos = 0;// 页首位置
	private int readPos = 0;// 读1行的位置
	
	/**
	 * UTF-16LE and UTF-16BE switch paragraph scanning to two-byte newlines; any other charset
	 * scans for single 0x0A bytes.
	 */
	private String charset = "utf-8";
	
	/**
	 * isLastPage is set by nextPage at end of file; isFirstPage is set by prevPage when beginPos
	 * is already 0.
	 */
	private boolean isLastPage, isFirstPage;

	private int width;
	private int height;
	
	private Bitmap bgBitmap = null; // 背景图片, 默认为null就用下面的颜色代替
	private Vector<String> lines = new Vector<String>();// 每一行的内容
	/**
	 * Static, so every instance shares one Paint; each constructor replaces it, and draw changes
	 * its size and alignment only for a moment.
	 */
	private static Paint paint;// 用于绘制画面

	/**
	 * Set by buildPage to the first non-empty line it lays out.
	 */
	private String firstLine = null;// 排版得到的第一行非空文字
	
	private float textWidth,textHeight;// 用于计算内容所占用范围
	private int lineSpacing = 5;// 文字行与行之间的间隔
	private int fontSize = 24;// 字体大小
	private int linesPerPage;// 每面行数

	private int bgColor = Color.TRANSPARENT; //默认的背景色
	private int fontColor = Color.BLACK; //默认的字体颜色

	private int marginLeft = 15; // 左边距
	private int marginTop = 22;
	private int marginBottom = 22;
	
	private String batteryString = "100%"; // 当前电量
	
	public String filePath;
	
	RandomAccessFile file = null;

	/**
	 * For a 480x800 screen: textWidth = 480-30 = 450, textHeight = 800-44 = 756, linesPerPage =
	 * 756/(24+5) = 26.
	 */
	public BookPageFactory(int screenWidth, int screenHeight) { // 屏幕宽高
		this.width = screenWidth;
		this.height = screenHeight;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(fontSize);
		paint.setColor(fontColor); // 字体颜色
		
		textWidth = width - marginLeft*2;
		textHeight = height - marginTop - marginBottom;
		linesPerPage = (int)(textHeight / (fontSize + lineSpacing));
	}

	/*****************************************************************************
	 * 读取上一段落
	 * @param end 段落结束位置
	 * @return
	 */
	private byte[] readPrevParagraph(int end) {
		// Scans backward for the previous newline, skipping the one just before end, and returns
		// the bytes from just after it up to end, trailing newline included. For "ab\ncd\n" with
		// end=6 the scan stops at index 2, so i=3 and "cd\n" is returned; if no newline is found
		// it returns from index 0.
		int pos = end;
		byte[] buf;
		int i = 0;
		try {
			buf = new byte[1];
			byte b0, b1;
			if (charset.equals("UTF-16LE")) {// UTF-16LE 的换行符是 0x0a 0x00
				i = pos - 2;
				while (i > 0) {
					b0 = buffer.get(i);
					b1 = buffer.get(i + 1);
					if (b0 == 0x0a && b1 == 0x00 && i != pos - 2) {//已经找到上一段的末尾
						i += 2;
						break;
					}
					i--;
				}
			} else if (charset.equals("UTF-16BE")) { // UTF-16BE 的换行符是 0x00 0x0a
				i = pos - 2;
				while (i > 0) {
					b0 = buffer.get(i);
					b1 = buffer.get(i + 1);
					if (b0 == 0x00 && b1 == 0x0a && i != pos - 2) {
						i += 2;
						break;
					}
					i--;
				}
			} else { //若非宽字符，直接拿来找
				i = pos - 1;
				while (i > 0) {
					buf[0] = buffer.get(i);
					if (buf[0] == '\n' && i != pos - 1) {
						i++;
						break;
					}
					i--;
				}
			}
			// In UTF-16 mode an end below 2 starts i negative; clamping keeps the copy in range.
			if (i < 0)
				i = 0;
			int bufLen = pos - i;
			buf = new byte[bufLen];
			for (int k = 0; k < bufLen;  k++){
				buf[k] = buffer.get(i + k);
			}
			return buf;
		} catch (Exception e) {
			// Any read error gives an empty paragraph rather than throwing.
			buf = new byte[0];
		}
		return buf;
	}

	/*****************************************************************************
	 * 读取下一段落
	 * @param start 段落开始位置
	 * @return
	 */
	private byte[] readNextParagraph(int start) {
		// Scans forward from start through the next newline, inclusive, or to end of file; UTF-16
		// modes step two bytes so a newline only matches on a code-unit boundary. For "ab\ncd",
		// start 0 returns "ab\n" (3 bytes) and start 3 returns "cd".
		int i = start; //索引
		byte buf;
		if (charset.equals("UTF-16LE")) { // UTF-16LE 的换行符是 0x0a 0x00
			byte b0, b1;
			while (i < fileSize - 1) {
				b0 = buffer.get(i++);
				b1 = buffer.get(i++);
				if (b0 == 0x0a && b1 == 0x00) {
					break;
				}
			}
		} else if (charset.equals("UTF-16BE")) {// UTF-16BE 的换行符是 0x00 0x0a
			byte b0, b1;
			while (i < fileSize - 1) {
				b0 = buffer.get(i++);
				b1 = buffer.get(i++);
				if (b0 == 0x00 && b1 == 0x0a) {
					break;
				}
			}
		} else { //若非宽字符，直接拿来找
			while (i < fileSize) {
				buf = buffer.get(i++);
				if (buf == 0x0A) {
					break;
				}
			}
		}
		
		byte[] buf2;
		int bufLen = i - start;
		buf2 = new byte[bufLen]; // 包含换行
		for (int k = 0; k < bufLen && (start + k < fileSize);  k++){
			buf2[k] = buffer.get(start + k);
		}
		return buf2;
	}

	/*****************************************************************************
	 * 翻到上一页
	 */
	public final void prevPage() throws IOException {
		// At offset 0 it only flags the first page and keeps the current lines.
		if (beginPos > 0) {
			isFirstPage = false;
		}else{
			beginPos = 0;
			isFirstPage = true;
			return;
		}
		lines.clear();
		if (beginPos < 0) {
			beginPos = 0;
		}
		
		Vector<String> paraLines = new Vector<String>();
		String prevLine = "";
		
		// Pulls whole paragraphs backward, wraps each and prepends its lines, until a page's worth
		// is gathered or the file start is reached.
		while (paraLines.size() < linesPerPage && beginPos > 0) {
			Vector<String> lines = new Vector<String>();
			byte[] parabuf = readPrevParagraph(beginPos);
			beginPos -= parabuf.length;
			try { 
				prevLine = new String(parabuf, charset);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			prevLine = prevLine.replaceAll("\r\n", "");//删除字符串中的换行符
			prevLine = prevLine.replaceAll("\n", "");
			prevLine = prevLine.replaceAll("\r", "");
			
			// An empty paragraph still takes one blank line.
			if (prevLine.length() == 0) {
				lines.add(prevLine);
			}
			while (prevLine.length() > 0) {//将prevLine按宽度拆分到lines里
				int nSize = paint.breakText(prevLine, true, textWidth, null);
				lines.add(prevLine.substring(0, nSize));
				prevLine = prevLine.substring(nSize);//删除已提供字符
			}
			
			paraLines.addAll(0, lines);//加到前面
		}
		// Drops surplus lines from the top, moving beginPos forward by each line's encoded length.
		while (paraLines.size() > linesPerPage){//超出一页的行从开头删掉
			try {
				beginPos += paraLines.get(0).getBytes(charset).length;
				paraLines.remove(0);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		// Re-lays the page forward from the new beginPos, the same way nextPage builds a page.
		readPos = beginPos;
		lines = buildPage();
	}
 
	/****
	 * 从readPos开始排出一页的行
	 * @return
	 */
	private Vector<String> buildPage() {
		String strParagraph = "";
		Vector<String> lines = new Vector<String>();
		int firstLineFlag = -1;
		while (lines.size() < linesPerPage && readPos < fileSize) {
			byte[] paraBuf = readNextParagraph(readPos);
			readPos += paraBuf.length;
			try {
				strParagraph = new String(paraBuf, charset);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String strReturn;// 段落末尾的换行符
			// Strips the line ending and remembers which one it was, so its bytes can be counted
			// back when the paragraph is split.
			if (strParagraph.indexOf("\r\n") != -1) {
				strParagraph = strParagraph.replaceAll("\r\n", "");
				strReturn = "\r\n";
			} else if (strParagraph.indexOf("\n") != -1) {
				strParagraph = strParagraph.replaceAll("\n", "");
				strReturn = "\n";
			} else if (strParagraph.indexOf("\r") != -1) {
				strParagraph = strParagraph.replaceAll("\r", "");
				strReturn = "\r";
			} else {
				strReturn = "";
			}
			if (strParagraph.length() == 0) {
				lines.add(strParagraph);
			}
			int nSize;
			while (strParagraph.length() > 0) {
				nSize = paint.breakText(strParagraph, true, textWidth, null);
				String strLine = strParagraph.substring(0, nSize);
				if (firstLineFlag == -1 && strLine.length() > 0) {
					firstLine = strLine;
					firstLineFlag = 0;
				}
				lines.add(strLine);
				strParagraph = strParagraph.substring(nSize);// 去除当前行从头开始的nSize
				if (lines.size() >= linesPerPage) {
					break;
				}
			}
			// 本页放不下的部分退回，下一页再读
			if (strParagraph.length() != 0) {
				try {
					readPos -= (strParagraph + strReturn).getBytes(charset).length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return lines;
	}

	/*****
	 * 绘制函数
	 * @param c
	 */
	public final synchronized void draw(Canvas c) {
		// lines is built lazily when empty, for example right after open or close.
		c.save();
		if (lines.size() == 0)
			lines = buildPage();
		if (lines.size() > 0) {
			if (bgBitmap == null){
				c.drawColor(bgColor);
			}else{
				c.drawBitmap(bgBitmap, 0, 0, null);
			}
			
			int y = marginTop;
			
			for (String strLine : lines) {
				// Blank lines do not advance y, so they take no vertical space.
				if (strLine.trim().length() != 0){// 空行不绘制
					y += fontSize + lineSpacing;
					c.drawText(strLine, marginLeft, y, paint);
				}
			} 
		}
		// Progress is measured at the end of the current page: readPos 512 of fileSize 2048 shows
		// "25.0%".
		float fPercent = (float) (readPos*1.0 / fileSize); //fPercent是0-1
		DecimalFormat df = new DecimalFormat("#0.0");
		String strPercent = df.format(fPercent * 100) + "%";
		String strDate = "本章阅读进度:" + strPercent;
		// The footer uses size 12: progress is right-aligned at the right edge and time/battery
		// left-aligned at x=0, both 5 px above the bottom. The shared Paint is reset afterwards.
		paint.setTextSize(12);
		paint.setTextAlign(Paint.Align.RIGHT);
		
		c.drawText(strDate, width , height - 5, paint);
		
		Date nowTime = new Date(System.currentTimeMillis());  
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");  
		String strTime = sdf.format(nowTime);  
		
		strTime = "时间:" + strTime + " 电池:" + batteryString;
		paint.setTextSize(12);
		paint.setTextAlign(Paint.Align.LEFT);
		
		c.drawText(strTime, 0, height - 5, paint);
		
		paint.setTextSize(fontSize); //使用完 再复位
		
		paint.setTextAlign(Paint.Align.LEFT);
		
		c.restore();
	}


	/*****************************************************************************
	 * 初始化函数 通过文件路径把文本内容映射到内存
	 * @param strFilePath
	 * @throws IOException
	 */
	public final void open(String strFilePath) throws IOException {
		// Must run before any paging or drawing, since buffer is null until mapped; any earlier
		// file is closed first and its close errors ignored. fileSize is the length cast to int.
		this.filePath = strFilePath;
		File file = new File(strFilePath);
		long lLen = file.length();
		fileSize = (int) lLen;
		
		try {
			if (this.file != null){
				this.file.close();
			}
		} catch (Exception e) {
		}
		
		
		this.file = new RandomAccessFile(file, "r");//“r”只读
		buffer = this.file.getChannel().map(FileChannel.MapMode.READ_ONLY, 0,lLen);
		beginPos = 0;
		readPos = 0;
		isLastPage = false;
		isFirstPage = false;
		lines.clear();
	}
	
	/*****************************************************************************
	 * 释放文件资源 内存
	 */
	public final void close(){
		// Closes the file and clears lines; errors are swallowed.
		try {
			if (this.file != null)
				this.file.close();
			this.file = null;
			lines.clear();
			System.gc();
		} catch (Exception e) {
		}
	}

	/*****************************************************************************
	 * 翻到下一页
	 */
	public final void nextPage() throws IOException {
		
		// At end of file it only sets isLastPage and keeps the current page; otherwise the old
		// page's end becomes the new top.
		if (readPos >= fileSize) {
			isLastPage = true;
		} else {
			isLastPage = false;
			lines.clear();
			beginPos = readPos;
			lines = buildPage(); 
		}
	}

	// 从页首重新排版当前页
	public final void reloadPage() {
		// Rebuilds the page from beginPos, e.g. after setFontSize changed linesPerPage or
		// setBeginPos moved the top.
		lines.clear();
		readPos = beginPos;
		lines = buildPage();
	}

	public final boolean isFirstPage() {
		return isFirstPage;
	}
	public final boolean isLastPage() {
		return isLastPage;
	}

	public final int getBeginPos(){
		return beginPos;
	}

	public final String getFirstLine(){
		return firstLine;
	}
	
	public void setBgBitmap(Bitmap bitmap) {
		// null recycles the previous bitmap; a non-null bitmap replaces the old one without
		// recycling it.
		if(bitmap == null && this.bgBitmap != null) {
			ImageUtility.recycleBitmap(bgBitmap);
		}
		this.bgBitmap = bitmap;
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	/**
	 * Moves only the page top; draw keeps the old lines until reloadPage rebuilds them.
	 */
	public void setBeginPos(int begin) {
		this.beginPos = begin;
	}

	public void setFontColor(int fontColor) {
		this.fontColor = fontColor;
		if (paint!=null){
			paint.setColor(this.fontColor);
		}
		
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
		
		paint.setTextSize(this.fontSize);
		// With textHeight 756 and fontSize 30: 756/(30+5) = 21 lines per page.
		linesPerPage = (int)(textHeight / (this.fontSize + lineSpacing));
	}

	public void setBatteryString(String batteryString) {
		this.batteryString = batteryString;
	}	
	
}

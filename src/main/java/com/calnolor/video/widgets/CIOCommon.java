/*
 * Static helpers that write a whole string to, or read a whole file from, a directory plus file
 * name. writeFile replaces any existing file, readFile turns every problem into an empty string,
 * and getFileContent returns null for missing or empty files and rethrows I/O errors as
 * RuntimeException.
 */
package com.calnolor.video.widgets;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class CIOCommon {
	
	public static boolean writeFile(String sdcardPath, String fileName, String strWriteContent)
	{
		boolean bResult = false;
		
		if(strWriteContent == null)
			return false;
			
		File file = null;
		
		FileWriter obj = null;
		
		//creat file
		file = new File(sdcardPath,fileName);
		
		try
		{
			if(file.exists())
			{
				bResult = file.delete();
			}
			
			// The old file is deleted first, so the append-mode FileWriter below writes into a
			// fresh empty file and replaces the content rather than extending it.
			bResult = file.createNewFile();
			
			obj = new FileWriter(file,true);
		}
		catch(IOException ioex)
		{
			bResult = false;
			// I/O failures escape as RuntimeException; the method returns false only for null
			// content and true otherwise.
			throw new RuntimeException(ioex);
		}
		
	
		try
		{	
			obj.write(strWriteContent);
		}
		catch(IOException ioex)
		{
			bResult = false;
			throw new RuntimeException(ioex);
		}	
		finally
		{
			try 
			{
				if(obj != null)
				{
					obj.close();
				}
			}catch (IOException ioex2) 
			{
				
			}
		}
				
		bResult = true;
			
		return 	bResult;
	}
	
	public static String readFile(String filePath,String fileName)
	{
		String content = "";
		FileReader fr = null;
		
		File file = new File(filePath,fileName);
		
		try {
			if (file.exists()) 
			{
				
				fr = new FileReader(file);
				
				// One read fills a buffer sized by the file's length; an empty file makes read
				// return -1, which yields "".
				char[] chContent = new char[(int) file.length()];
				
				int num = fr.read(chContent);
				
				content = num > 0 ? new String(chContent, 0, num) : "";
			}
		} catch (IOException e) {
			
		}
		finally
		{
			if(fr != null)
			try 
			{
				fr.close();
			} catch (IOException e) {
				
				// A close failure discards what was read.
				content = "";
			}
			
		}
		
		return content;
	}
	
	public static String getFileContent(String sdcardPath, String fileName)
	{
		
		
		FileReader fr = null;
		File file = new File(sdcardPath,fileName);	
		String strFileContent = null;
		
		try 
		{
			if(file.exists())
			{
				fr = new FileReader(file);
				
				long nLength = file.length();
				// This early return still runs the finally block, which closes the reader.
				if(nLength == 0)
					return strFileContent;
				else
				{
					char[] chContent = new char[(int) nLength + 1];
					int num = fr.read(chContent);
					strFileContent = new String(chContent, 0, num);
				}
			}
			
		} 
		catch (IOException e) 
		{
			
			throw new RuntimeException(e);
			
		}finally{
			
			if(fr != null)
			{
				try
				{
					fr.close();
				}catch (IOException e) 
				{
					
				}
			}
		}
		
		
				
		return strFileContent;
	
	}
	
	  
	
}

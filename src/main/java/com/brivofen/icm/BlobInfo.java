package com.brivofen.icm;

/**
 * Holds the details of one file. The *_TAG constants are the field names of the blob details
 * reply that IcmServicesHelper.getBlobInfo reads. fileSize is an int, so it cannot hold sizes
 * above about 2 GB.
 */
public class BlobInfo {

	
	protected static final String FILE_URL_TAG = "fileurl";
	protected static final String FILE_NAME_TAG = "filename";
	protected static final String FILE_SIZE_TAG = "filesize";
	protected static final String BLOB_TYPE_TAG = "blobtype";
	
	private String fileType;
	private String fileName;
	private String fileURL;
	private int fileSize;
	
	
	public void setFileType(String _fileType) {
		
		fileType = _fileType;
	}
	
	
	public void setFileName(String _fileName) {
		
		fileName = _fileName;
	}
	
	
	public void setFileURL(String _fileURL) {
		
		fileURL = _fileURL;
	}
	
	
	public void setFileSize(int _fileSize) {
		
		fileSize = _fileSize;
	}
	
	
	public String getFileType() {
		
		return fileType;
	}
	
	
	public String getFileName() {
		
		return fileName;
	}
	
	
	public String getFileURL() {
		
		return fileURL;
	}
	
	
	public int getFileSize() {
		
		return fileSize;
	}
}

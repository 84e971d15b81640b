/*
 * String constants for the vault's location types, file-name stems, page types and processing
 * stages. VeSaaSVaultService.getFileName matches a type against these values, ignoring case, to
 * pick a file name. buildSmbUrl places the stage and type as folders in the path. Several
 * constants share a value, such as "NATIVE" and "ORIGINAL", so changing one value changes only the
 * constant that the code compares against.
 */
package com.prirolio.vault;

public class VaultConstants {
	
	// Type of derived documents that can be placed in the vault and retrieved
	public static final String FILE_LOCATION_TYPE_NATIVE = "NATIVE";
	/**
	 * Types PDF, TXT, HTML and RTF all map to "preview.<extension>".
	 */
	public static final String FILE_LOCATION_TYPE_PDF = "PDF";
	public static final String FILE_LOCATION_TYPE_TXT = "TXT";
	public static final String FILE_LOCATION_TYPE_HTML = "HTML";
	public static final String FILE_LOCATION_TYPE_RTF = "RTF";
	public static final String FILE_LOCATION_TYPE_BODY = "BODY";
	
	/**
	 * Lower-case stems for file names, e.g. NATIVE with extension "msg" gives "native.msg".
	 */
	public static final String FILE_LOCATION_NATIVE = "native";
	public static final String FILE_LOCATION_BODY = "body";
	public static final String FILE_LOCATION_PREVIEW = "preview";
	
	// Type of derived documents that can be placed in the vault and retrieved
	public static final String FILE_TYPE_EMAIL = "EMAIL";
	public static final String FILE_TYPE_ATTACHMENT = "ATTACHMENT";
	public static final String FILE_TYPE_EDOC = "EDOC";
	
	// Type of original documents that can be placed in the vault
	public static final String ORIGINAL_LOCATION_TYPE_NATIVE = "NATIVE";
	public static final String ORIGINAL_LOCATION_TYPE_TEXT = "TEXT";
	public static final String ORIGINAL_LOCATION_TYPE_HTML = "HTML";
	public static final String ORIGINAL_LOCATION_TYPE_BODY = "BODY";
	
	public static final String ORIGINAL_TYPE_EXPANDED = "EXPANDED";
	public static final String ORIGINAL_TYPE_ORIGINAL = "ORIGINAL";
	
	public static final String ORIGINAL_DOC_TYPE_ARCHIVE = "ARCHIVE";	
	public static final String ORIGINAL_DOC_TYPE_ATTACHMENT = "ATTACHMENT";
	public static final String ORIGINAL_DOC_TYPE_EDOC = "EDOC";
	public static final String ORIGINAL_DOC_TYPE_EMAIL = "EMAIL";

	/**
	 * Each page type names its file by page number, e.g. page 7 with "tif" gives
	 * "PAGE_000007.tif".
	 */
	public static final String PAGE_LOCATION_ORIGINAL = "ORIGINAL";
	public static final String PAGE_LOCATION_TEXT = "TEXT";
	public static final String PAGE_LOCATION_REDACTED = "REDACTED";
	public static final String PAGE_LOCATION_REDACTED_TEXT = "REDACTED_TEXT";

	/**
	 * Passed as fileStage, this becomes the folder between the case name and the type.
	 */
	public static final String PROCESSING_STAGE_ORIGINAL = "ORIGINAL";
	public static final String PROCESSING_STAGE_FILE = "FILE";


}

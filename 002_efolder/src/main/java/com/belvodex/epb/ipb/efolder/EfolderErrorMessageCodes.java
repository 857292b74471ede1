/*
 * String constants for error reporting, with a bundle path and pairs of message keys and error
 * codes. Each _MSG constant is paired with a matching _CODE constant, except the two access-denied
 * keys, which have no code. The codes run from EFOLDER001 to EFOLDER014 in declaration order, so a
 * new pair would take the next free number.
 */
package com.belvodex.epb.ipb.efolder;

import com.belvodex.ipb.base.annotations.Internal;

@Internal
public class EfolderErrorMessageCodes {

    /**
     * Classpath-style base path with no file extension, given as the location of the error message
     * texts.
     */
    public static final String I18N_FILE = "META-INF/bundles/efolder/error-messages";

    public static final String ENTITY_NOT_SUPPORTED_ERR_MSG = "error_entity_not_supported_msg";
    public static final String ENTITY_NOT_SUPPORTED_ERR_CODE = "EFOLDER001";

    public static final String ENTITY_NOT_EXISTS_ERR_MSG = "error_entity_not_exists_msg";
    public static final String ENTITY_NOT_EXISTS_ERR_CODE = "EFOLDER002";

    public static final String DEPTH_NOT_A_NUMBER_ERR_MSG = "error_depth_not_a_number_msg";
    public static final String DEPTH_NOT_A_NUMBER_ERR_CODE = "EFOLDER003";

    public static final String FOLDER_NOT_EXISTS_ERR_MSG = "error_folder_does_not_exists_msg";
    public static final String FOLDER_NOT_EXISTS_ERR_CODE = "EFOLDER004";

    public static final String DOCUMENT_NOT_EXISTS_ERR_MSG = "error_document_does_not_exists_msg";
    public static final String DOCUMENT_NOT_EXISTS_ERR_CODE = "EFOLDER005";

    public static final String DOCUMENT_TYPE_NOT_SUPPORTED_ERR_MSG = "error_document_not_supported_msg";
    public static final String DOCUMENT_TYPE_NOT_SUPPORTED_ERR_CODE = "EFOLDER006";

    public static final String DOCUMENT_ALREADY_EXISTS_ERR_MSG = "error_document_already_exists_msg";
    public static final String DOCUMENT_ALREADY_EXISTS_ERR_CODE = "EFOLDER007";

    public static final String INVALID_FILE_NAME_ERR_MSG = "error_invalid_file_name_msg";
    public static final String INVALID_FILE_NAME_ERR_CODE = "EFOLDER008";

    public static final String COMMENT_TOO_LONG_ERR_MSG = "error_comment_too_long_msg";
    public static final String COMMENT_TOO_LONG_ERR_CODE = "EFOLDER009";

    public static final String ACCESS_DENIED_DOCUMENT_ERR_MSG = "error_access_denied_document_msg";
    /**
     * Both access-denied keys lack a code constant, so they carry only a message key.
     */
    public static final String ACCESS_DENIED_UPLOAD_DOCUMENT_ERR_MSG = "error_access_denied_upload_document_msg";

    /**
     * The key text says file_not_found although the constant says FILE_REQUIRED, so search by the
     * value when tracing this message.
     */
    public static final String FILE_REQUIRED_ERR_MSG = "error_file_not_found_msg";
    public static final String FILE_REQUIRED_ERR_CODE = "EFOLDER010";

    public static final String FILE_TOO_BIG_ERR_MSG = "error_file_too_big_msg";
    public static final String FILE_TOO_BIG_ERR_CODE = "EFOLDER011";

    public static final String FILE_TYPE_NOT_SUPPORTED_ERR_MSG = "error_file_type_not_supported_msg";
    public static final String FILE_TYPE_NOT_SUPPORTED_ERR_CODE = "EFOLDER012";

    /**
     * The key mentions a query size parameter, while the constant name mentions a thumbnail size
     * parameter.
     */
    public static final String INVALID_THUMBNAIL_SIZE_PARAMETER_ERR_MSG = "error_invalid_query_size_parameter_for_thumbnail_msg";
    public static final String INVALID_THUMBNAIL_SIZE_PARAMETER_ERR_CODE = "EFOLDER013";
    
    public static final String DOCUMENT_NOT_SUPPORTED_FOR_THUMBNAIL_ERR_MSG = "error_document_not_supported_for_thumbnail_msg";
    public static final String DOCUMENT_NOT_SUPPORTED_FOR_THUMBNAIL_ERR_CODE = "EFOLDER014";

}

package alex.upload;

import java.util.List;

/**
 * Source of the modules and header fields for one UploadRequest.
 */
public interface UploadData {

	int getRequestCount();
	
	boolean uploadExtendedBasicInfo();
	
	byte getTransferType();

	String getTokenID();
	
	List<ModuleBuilder> getModuleBuilderList();
	
	/**
	 * Called when the server response reports success.
	 */
	void onConfigUpdate();
}

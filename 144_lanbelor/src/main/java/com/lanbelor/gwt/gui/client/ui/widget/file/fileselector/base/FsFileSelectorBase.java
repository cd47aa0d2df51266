package com.lanbelor.gwt.gui.client.ui.widget.file.fileselector.base;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.DropEvent;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HasEnabled;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileselector.event.DropZoneDropEvent;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileselector.event.FilesSelectedEvent;
import com.lanbelor.gwt.javascript.client.api.AsyncIteratorUtil;
import com.lanbelor.gwt.javascript.client.api.DataTransfer;
import com.lanbelor.gwt.javascript.client.api.DataTransferItem;
import com.lanbelor.gwt.javascript.client.api.File;
import com.lanbelor.gwt.javascript.client.api.FileSystemAccess;
import com.lanbelor.gwt.javascript.client.api.FileSystemDirectoryHandle;
import com.lanbelor.gwt.javascript.client.api.FileSystemDirectoryPickerOptions;
import com.lanbelor.gwt.javascript.client.api.FileSystemFileHandle;
import com.lanbelor.gwt.javascript.client.api.FileSystemFileType;
import com.lanbelor.gwt.javascript.client.api.FileSystemHandle;
import com.lanbelor.gwt.javascript.client.api.FileSystemOpenFilePickerOptions;
import com.lanbelor.gwt.javascript.client.api.JavaScriptUtil;
import com.lanbelor.gwt.javascript.client.api.promise.Promise;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A file selector abstract clazz that uses the JavaScript FileSystemAccess API
 * (file system access) in order to allow the user to select a local files
 * or folders (browsers do not send the real file path for security reasons).
 * 
 * Implementations that extends this class allow the user to select one 
 * of the following actions:
 * <ul>
 * <li>Show a native file chooser</li>
 * <li>Show a native directory chooser</li>
 * <li>Drop a file (desktop) on a drop zone to select one or more files</li>
 * <li>Drop a folder (desktop) on a drop zone to select one or more files from that folder</li>
 * </ul>
 * Selected or dropped files are internally processed into file system handles
 * of type {@link FileSystemFileHandle FileSystemFileHandle}.
 * A file system handle does not contain any file, but it allows later access
 * to its file.
 * 
 */
public abstract class FsFileSelectorBase extends FlowPanel implements HasEnabled, HasFileHandlers<FileSystemFileHandle> {

	/**
	 * Drop zone for drag operations
	 */
	protected DropZone dropZone;
	protected boolean enabled = true;
	
	/**
	 * The file picker options
	 */
	protected FileSystemOpenFilePickerOptions filePickerOptions;
	
	/**
	 * The directory picker options
	 */
	protected FileSystemDirectoryPickerOptions directoryPickerOptions;
	
	/**
	 * The accepted file types
	 */
	protected List<UtilFileSelector.FileType> acceptedFileTypesForFilter;
	
	/**
	 * Constructor
	 */
	public FsFileSelectorBase() {
		this(null);
	}
	
	/**
	 * Constructor
	 * 
	 * @param asDropZone Element that shall be used as drop zone or null for this
	 */
	public FsFileSelectorBase(Widget asDropZone) {
		this.filePickerOptions = new FileSystemOpenFilePickerOptions();
		this.directoryPickerOptions = new FileSystemDirectoryPickerOptions();
		// Starts empty rather than null so filter lookups work before any options are set;
		// setFilePickerOptions(null) can still make it null later.
		this.acceptedFileTypesForFilter = new ArrayList<UtilFileSelector.FileType>(0);
		
		initDropZone(asDropZone);
	}
	
	/**
	 * Initialize the drop zone.
	 * 
	 * @param asDropZone Element that shall be used as drop zone or null for this
	 */
	protected void initDropZone(Widget asDropZone) {
		if (asDropZone == null) {
			// With no widget given, this panel itself becomes the drop target.
			this.dropZone = new DropZone(this);
		} else {
			this.dropZone = new DropZone(asDropZone);
		}
		this.dropZone.addDropZoneDropHandler(new DropZoneDropEvent.DropZoneDropHandler<DropEvent>() {
			@Override
			public void onDrop(DropZoneDropEvent<DropEvent> event) {
				// Drop event received from drop zone
				DropEvent dropEvent = event.getTarget();
				
				handleDrop(dropEvent);
			}
		});
	}
	
	/**
	 * Get the file picker options.
	 * 
	 * @return The file picker options.
	 */
	public FileSystemOpenFilePickerOptions getFilePickerOptions() {
		return this.filePickerOptions;
	}
	
	/**
	 * Set (overwrite) the file picker options.
	 * 
	 * @param filePickerOptions The file picker options.
	 */
	public void setFilePickerOptions(FileSystemOpenFilePickerOptions filePickerOptions) {
		
		// Replacing the options also rebuilds the filter type list, so both stay in step; null
		// options leave the filter list null.
		this.filePickerOptions = filePickerOptions;
		
		if (filePickerOptions != null) {
			this.acceptedFileTypesForFilter = UtilFileSelector.getAcceptedFileTypes(filePickerOptions.getTypes());
		} else {
			this.acceptedFileTypesForFilter = null;
		}
	}
	
	/**
	 * Get the directory picker options.
	 * 
	 * @return The directory picker options.
	 */
	public FileSystemDirectoryPickerOptions getDirectoryPickerOptions() {
		return this.directoryPickerOptions;
	}
	
	/**
	 * Set (overwrite) the directory picker options.
	 * 
	 * @param directoryPickerOptions The directory picker options.
	 */
	public void setDirectoryPickerOptions(FileSystemDirectoryPickerOptions directoryPickerOptions) {
		this.directoryPickerOptions = directoryPickerOptions;
	}
	
	/**
	 * Initialize the handler for the button that shows the file picker.
	 * 
	 * @param widget The UI widget that shall trigger the file picker
	 */
	protected <T extends HasClickHandlers> void initButtonFiles(T widget) {
		widget.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				showAndHandleFilePicker();
			}
		});
	}
	
	/**
	 * Initialize the handler for the button that shows the directory picker.
	 * 
	 * @param widget The UI widget that shows the directory picker
	 */
	protected <T extends HasClickHandlers> void initButtonFolder(T widget) {
		widget.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				showAndHandleDirectoryPicker();
			}
		});
	}
	
	/**
	 * Inform about a file selection by firing an event.
	 * 
	 * @param fileHandles The selected file handles.
	 */
	protected void informAboutSelection(List<FileSystemFileHandle> fileHandles) {
		FilesSelectedEvent.fire(FsFileSelectorBase.this, fileHandles);
	}
	
	/**
	 * Handle the drop on the drop zone by incorporating us the file system access API.
	 * Files and directory dragged onto the drop zone are being handled.
	 * 
	 * @param event The drag and drop event
	 */
	protected void handleDrop(DropEvent event) {
		
		// Get the data transfer
		DataTransfer dataTranster = (DataTransfer) JavaScriptUtil.get(event.getNativeEvent(), "dataTransfer");
		
		// Get the dropped data transfer items
		DataTransferItem[] items = dataTranster.getItems();
		
		List<Promise<FileSystemHandle>> promisesFileSystemHandles = new ArrayList<Promise<FileSystemHandle>>();
		DataTransferItem item;
		
		for (int i = 0; i < items.length; i++) {
			item = items[i];
			
			// If it is some kind of file, then transform it into a file system handle
			if ("file".equals(item.getKind())) {
				// Items whose kind is not "file" (for example dropped text) are skipped here, so a
				// drop that carries no files creates no promises and fires no event.
				promisesFileSystemHandles.add(item.getAsFileSystemHandle());
			}
		}
		
		// If we have something, then try to handle it
		if (!promisesFileSystemHandles.isEmpty()) {
			
			// Every dropped item must resolve to a handle before anything is handled; one rejected
			// item sends the whole drop to the catch branch, so no files from that drop are
			// reported at all.
			Promise.all((Promise<FileSystemHandle>[]) promisesFileSystemHandles.toArray()).then((FileSystemHandle[] handles) -> {
			
				List<FileSystemFileHandle> fileHandles = new ArrayList<FileSystemFileHandle>(1);
				List<FileSystemDirectoryHandle> directoryHandles = new ArrayList<FileSystemDirectoryHandle>(1);
				
				FileSystemHandle currentHandle;
				FileSystemFileHandle fileHandle;
				FileSystemDirectoryHandle directoryHandle;
				
				// Split them into different lists
				for (int i = 0; i < handles.length; i++) {
					currentHandle = handles[i];
					
					// Only the kinds "file" and "directory" are collected; a handle of any other
					// kind is silently ignored.
					if ("file".equals(currentHandle.kind)) {
						fileHandle = (FileSystemFileHandle) currentHandle;
						fileHandles.add(fileHandle);
						
					} else if ("directory".equals(currentHandle.kind)) {
						directoryHandle = (FileSystemDirectoryHandle) currentHandle;
						directoryHandles.add(directoryHandle);
					}
				}
				
				// Then handle them
				if ((directoryHandles != null && !directoryHandles.isEmpty()) &&
					(fileHandles != null && !fileHandles.isEmpty())) {
					
					handleDirectoryAndFileHandles(directoryHandles, fileHandles);
					
				} else if (directoryHandles != null && !directoryHandles.isEmpty()) {
					
					handleDirectoryHandles(directoryHandles);
					
				} else if (fileHandles != null && !fileHandles.isEmpty()) {
					
					handleFileHandles(fileHandles);
				}
				return null;
				
			}).catchException((Object error) -> {
				// The error is wrapped using its toString() so the log shows the message of
				// JavaScript errors that are not Java Throwables.
				GWT.log("An error occurred while processing the file system handles", new Exception(error.toString()));
				return null;
			});
		}
	}
	
	/**
	 * Show a directory picker and let the user select the directory.
	 */
	protected void showAndHandleDirectoryPicker() {
		
		// Only one directory is returned by the picker and it is handed to the same path used for
		// a single dropped folder.
		FileSystemAccess.showDirectoryPicker(this.directoryPickerOptions).then((FileSystemDirectoryHandle directoryHandle) -> {

			// Handle the selected or returned directory
			handleDirectoryHandle(directoryHandle);
			
			return null;
				
		}).catchException((Object error) -> {
			GWT.log("An error occurred while handling the directory picker", new Exception(error.toString()));
			return null;
		});
	}
	
	/**
	 * Show a file picker and let the user select one or more files.
	 */
	protected void showAndHandleFilePicker() {
		
		// If the user cancels the picker the promise rejects, and that only ends up in the log
		// below.
		FileSystemAccess.showOpenFilePicker(this.filePickerOptions).then((FileSystemFileHandle[] fileHandles) -> {
			
			// Handle the selected or returned files
			if (fileHandles != null && fileHandles.length > 0) {
				// Picked files are passed on unfiltered; handleFileHandles(List) always disables
				// type filtering.
				handleFileHandles(Arrays.asList(fileHandles));
			}
			
			return null;
				
		}).catchException((Object error) -> {
			GWT.log("An error occurred while handling the files picker", new Exception(error.toString()));
			return null;
		});
	}
	
	/**
	 * Handle a given list of file system file handles and raise app specific events.
	 * 
	 * Files don't get validated against the accepted file types 
	 * set in the file picker options.
	 * 
	 * @param fileHandles The file handles
	 */
	protected void handleFileHandles(List<FileSystemFileHandle> fileHandles) {
		handleFileHandles(fileHandles, false);
	}
	
	/**
	 * Handle a given list of file system file handles and raise app specific events.
	 * 
	 * Files might also get validated against the accepted file types 
	 * set in the file picker options.
	 * 
	 * @param fileHandles The file handles
	 * @param applyFilter True to filter out files, that do not match, or 
	 * 					  false to disable the filtering
	 */
	protected void handleFileHandles(List<FileSystemFileHandle> fileHandles, boolean applyFilter) {
		
		// A null or empty list fires no event, so FilesSelectedEvent is only fired with at least
		// one handle.
		if (fileHandles != null && !fileHandles.isEmpty()) {
			
			// Try to filter the file handles if the filter is enabled and the necessary
			// file picker options have been set
			if (applyFilter && 
				this.filePickerOptions != null && this.filePickerOptions.isExcludeAcceptAllOption() &&
				this.filePickerOptions.getTypes() != null && this.filePickerOptions.getTypes().length > 0) {
				
				filterFileHandles(fileHandles, Arrays.asList(getFilePickerOptions().types), new AsyncCallback<List<FileSystemFileHandle>>() {

					@Override
					public void onSuccess(List<FileSystemFileHandle> result) {
						
						// An empty filter result fires no event, so listeners never receive an
						// empty selection from this path.
						if (result != null && !result.isEmpty()) {
							informAboutSelection(result);
						}
					}

					@Override
					public void onFailure(Throwable caught) {
						GWT.log("onFailure: " + caught);
						
						// Don't pass anything
					}
				});
			} else {
				// Pass everything
				informAboutSelection(fileHandles);
			}
		}
	}
	
	/**
	 * Handle a given list of directory system directory handles and
	 * pass all their file system file handles from within these
	 * directories to the {@link FilesSelectedEvent.FilesSelectedHandler FilesSelectedHandler}.
	 * 
	 * @param directoryHandles The directory handles
	 */
	protected void handleDirectoryHandles(List<FileSystemDirectoryHandle> directoryHandles) {
		
		if (directoryHandles != null && !directoryHandles.isEmpty()) {
			
			// One directory goes straight to the single-directory path; with two or more, their
			// files are collected and merged into one event.
			if (directoryHandles.size() == 1) {
			
				FileSystemDirectoryHandle directoryHandle = directoryHandles.get(0);
				
				// Handle the directory
				handleDirectoryHandle(directoryHandle);
				
			} else {
				getFileHandles(directoryHandles, new AsyncCallback<List<FileSystemFileHandle>>() {

					@Override
					public void onSuccess(List<FileSystemFileHandle> fileHandles) {
						handleFileHandles(fileHandles);
					}

					@Override
					public void onFailure(Throwable caught) {
						GWT.log("Failed to get the file handles of all directory handles", caught);
					}
				});
			}
		}
	}
	
	/**
	 * Handle a given directory system directory handle and
	 * pass all their file system file handles from within this
	 * directory to the {@link FilesSelectedEvent.FilesSelectedHandler FilesSelectedHandler}.
	 * 
	 * @param directoryHandle The directory handle
	 */
	protected void handleDirectoryHandle(FileSystemDirectoryHandle directoryHandle) {
	
		if (directoryHandle != null) {
		
			// Handle the directory
			getFileHandles(directoryHandle, new AsyncCallback<List<FileSystemFileHandle>>() {

				@Override
				public void onSuccess(List<FileSystemFileHandle> fileHandles) {
					handleFileHandles(fileHandles);
				}

				@Override
				public void onFailure(Throwable caught) {
					GWT.log("Failed to get the file handles for: " + directoryHandle.name, caught);
				}
			});
		}
	}
	
	/**
	 * Use an iterator and "loop" through all the file system handles within this directory and
	 * pass them to the callback.
	 * 
	 * File system handles within subdirectories are not returned!
	 * 
	 * @param directoryHandle The directory handle to handle.
	 * @param callback The callback for the "handled" file system handles
	 */
	protected void handleDirectory(FileSystemDirectoryHandle directoryHandle, AsyncIteratorUtil.AsyncIteratorOnDoneCallback<FileSystemHandle> callback) {
		
		// Execute async function for all values
		AsyncIteratorUtil.asyncIterateCallbackOnDone(directoryHandle.values(), callback);
	}
	
	/**
	 * Handle a given list of directory system directory handles as well as file system file handles and
	 * pass all the file system file handles from the directories and the raw
	 * file system file handles to the {@link FilesSelectedEvent.FilesSelectedHandler FilesSelectedHandler}.
	 * 
	 * @param directoryHandles The directory handles
	 * @param fileHandles The file handles
	 */
	protected void handleDirectoryAndFileHandles(List<FileSystemDirectoryHandle> directoryHandles, List<FileSystemFileHandle> fileHandles) {
	
		// Get files within directories
		getFileHandles(directoryHandles, new AsyncCallback<List<FileSystemFileHandle>>() {

			@Override
			public void onSuccess(List<FileSystemFileHandle> fileHandlesFromDirectories) {
				
				// Directory files come first and the loose dropped files follow; the later filter
				// step (when it runs) keeps this order.
				ArrayList<FileSystemFileHandle> fileHandlesMerged = new ArrayList<FileSystemFileHandle>();
				
				// If not null, then add the results from the directories
				if (fileHandlesFromDirectories != null && !fileHandlesFromDirectories.isEmpty()) {
					fileHandlesMerged.addAll(fileHandlesFromDirectories);
				}
				
				// If not null, then add the given file handles
				if (fileHandles != null && !fileHandles.isEmpty()) {
					fileHandlesMerged.addAll(fileHandles);
				}
				
				handleFileHandles(fileHandlesMerged);
			}

			@Override
			public void onFailure(Throwable caught) {
				GWT.log("Failed to collect the file handles of the directory handles", caught);
			}
		});
	}
	
	/**
	 * Find all file system file handles within a directory (handle) and return them.
	 * 
	 * File system handles within subdirectories are not returned!
	 * 
	 * @param directoryHandle The directory handle to handle.
	 * @param callback The callback with the found file handles or null
	 */
	protected void getFileHandles(FileSystemDirectoryHandle directoryHandle, AsyncCallback<List<FileSystemFileHandle>> callback) {
		
		// With no callback nothing is started, because no one could receive the result.
		if (callback != null) {
			
			if (directoryHandle != null) {
				
				// Only the directory's direct entries are iterated; subdirectory handles are
				// dropped by the kind check below and never opened, so nested files are not
				// included.
				AsyncIteratorUtil.asyncIterateCallbackOnDone(directoryHandle.values(), new AsyncIteratorUtil.AsyncIteratorOnDoneCallback<FileSystemHandle>() {

					@Override
					public void onDone(List<FileSystemHandle> values) {
						
						ArrayList<FileSystemFileHandle> fileHandles = new ArrayList<FileSystemFileHandle>();
						
						if (values != null && !values.isEmpty()) {
							
							for(FileSystemHandle current : values) {
								
								if ("file".equals(current.kind)) {
									fileHandles.add((FileSystemFileHandle) current);
								}
							}
						}
						// Always called, even for an empty directory, so the caller always gets a
						// list and never null.
						callback.onSuccess(fileHandles);
					}

					@Override
					public void onError(Throwable error) {
						GWT.log("An error occurred while iterating the file system handles", error);
						
						callback.onFailure(new Exception(error.toString()));
					}
				});
			} else {
				// A null directory still completes the callback with an empty list, so callers
				// waiting on it never hang.
				callback.onSuccess(new ArrayList<FileSystemFileHandle>(0));
			}
		}
	}
	
	/**
	 * Find all file system file handles within directories (handles) and return them.
	 * 
	 * File system handles within subdirectories are not returned!
	 * 
	 * @param directoryHandles The directory handles to handle.
	 * @param callback The callback with the found file handles or null
	 */
	protected void getFileHandles(List<FileSystemDirectoryHandle> directoryHandles, AsyncCallback<List<FileSystemFileHandle>> callback) {
		
		if (callback != null) {
			
			if (directoryHandles != null && !directoryHandles.isEmpty()) {
				
				List<Promise<List<FileSystemFileHandle>>> promisesFileHandles = new ArrayList<Promise<List<FileSystemFileHandle>>>();
				
				for(FileSystemDirectoryHandle currentDirectoryHandle : directoryHandles) {
					
					// Each directory's promise always resolves, even when iterating that directory
					// fails (it then resolves with an empty list), so one unreadable folder cannot
					// make Promise.all reject and drop the files found in the other folders.
					Promise<List<FileSystemFileHandle>> promise = new Promise<List<FileSystemFileHandle>>((resolve, reject) -> {
						
						getFileHandles(currentDirectoryHandle, new AsyncCallback<List<FileSystemFileHandle>>() {

							@Override
							public void onSuccess(List<FileSystemFileHandle> fileHandles) {
								resolve.resolve(fileHandles);
							}

							@Override
							public void onFailure(Throwable caught) {
								GWT.log("Failed to get the file handles for: " + currentDirectoryHandle.name, caught);
								
								resolve.resolve(new ArrayList<FileSystemFileHandle>(0));
							}
						});
					});
					
					promisesFileHandles.add(promise);
				}
				
				// Promise.all keeps the input order, so the merged list follows the order of the
				// directory handles, with each directory's files in the order the iterator
				// returned them.
				Promise.all((Promise<List<FileSystemFileHandle>>[]) promisesFileHandles.toArray()).then((List<FileSystemFileHandle>[] handles) -> {
				
					ArrayList<FileSystemFileHandle> fileHandles = new ArrayList<FileSystemFileHandle>(0);
					
					// Merge them into one list
					for (int i = 0; i < handles.length; i++) {
						fileHandles.addAll(handles[i]);
					}
					
					callback.onSuccess(fileHandles);
					return null;
					
				}).catchException((Object error) -> {
					callback.onFailure(new Exception(error.toString()));
					return null;
				});
				
			} else {
				callback.onSuccess(new ArrayList<FileSystemFileHandle>(0));
			}
		}
	}
	
	/**
	 * Filter the given list of file system file handles by checking the type of each file handle 
	 * 
	 * @param fileHandles The collection of file system file handles.
	 * @param fileTypes The collection of accepted file types
	 * @param callback The callback with the filtered collection of file system file handles or null
	 */
	protected void filterFileHandles(List<FileSystemFileHandle> fileHandles, List<FileSystemFileType> fileTypes, AsyncCallback<List<FileSystemFileHandle>> callback) {
		
		if (callback != null) {
			
			if (fileHandles != null && !fileHandles.isEmpty()) {
				
				// Filled only inside the Promise.all callback once every file is known, so this
				// list is complete before it reaches onSuccess.
				List<FileSystemFileHandle> filteredFileHandles = new ArrayList<FileSystemFileHandle>();
				List<Promise<FsFileContainer>> promisesFileContainer = new ArrayList<Promise<FsFileContainer>>();
				
				for (FileSystemFileHandle currentFileHandle : fileHandles) {
					
					// Reading the File is needed because the accepted-type check works on the file
					// itself (name and/or mime type), which the handle alone does not provide.
					Promise<FsFileContainer> promiseFileContainer = new Promise<FsFileContainer>((resolved, rejected) -> {
						
						currentFileHandle.getFile().then((File file) -> {
							resolved.resolve(new FsFileContainer(currentFileHandle, file));
							return null;
							
						}).catchException((Object error) -> {
							rejected.reject(error);
							return null;
						});
					});
					
					promisesFileContainer.add(promiseFileContainer);
				}
				
				// Here a single getFile() failure rejects the whole batch, so onFailure is called
				// and no filtered files at all are passed on.
				Promise.all((Promise<FsFileContainer>[]) promisesFileContainer.toArray()).then((FsFileContainer[] fileContainers) -> {
					
					FsFileContainer currentFileContainer;
					
					for (int i = 0; i < fileContainers.length; i++) {
						
						currentFileContainer = fileContainers[i];
						
						if (UtilFileSelector.isAcceptedFileType(currentFileContainer.file, fileTypes)) {
							filteredFileHandles.add(currentFileContainer.fileHandle);
						} else {
							String fileName = (currentFileContainer.file != null) ? currentFileContainer.file.name : null; 
							GWT.log(fileName + " does not match -> do not add");
						}
					}
					callback.onSuccess(filteredFileHandles);
					return null;
					
				}).catchException((Object error) -> {
					callback.onFailure(new Exception(error.toString()));
					return null;
				});
				
			} else {
				callback.onSuccess(new ArrayList<FileSystemFileHandle>(0));
			}
		}
	}
	
	/**
	 * Get the accepted file types as a comma separated list.
	 * 
	 * @return The accepted file types or null
	 */
	public String getAcceptedFileTypes() {
		return UtilFileSelector.createAcceptedMimeTypes(getFilePickerOptions());
	}
	
	/**
	 * Get the list of accepted file types to filter (file name extensions and/or mimetypes).
	 * This list is used when filtering for accepted types is needed.
	 * 
	 * @return The list of accepted file types.
	 */
	public List<UtilFileSelector.FileType> getAcceptedFileTypesForFilter() {
		return this.acceptedFileTypesForFilter;
	}
	
	/**
	 * Set custom accepted file types. These custom accepted file types can either be 
	 * file name extensions (must start with a '.') or mimetypes.
	 * 
	 * If file types could be created from the given value, they replace the file types
	 * of the file picker options. A null or blank value removes the file types.
	 * In order to overwrite all the options, create a new
	 * FileSystemOpenFilePickerOptions with the desired file types and use {@link #setFilePickerOptions(FileSystemOpenFilePickerOptions) setFilePickerOptions(FileSystemOpenFilePickerOptions)}.
	 * 
	 * @param acceptedFileTypes The accepted file types
	 */
	public void setAcceptedFileTypesSimple(String acceptedFileTypes) {
		
		if (acceptedFileTypes != null && !acceptedFileTypes.trim().isEmpty()) {
			
			List<FileSystemFileType> createdFileTypes = UtilFileSelector.createFileSystemFileTypes(acceptedFileTypes);
			
			// If there are new file types then set them
			if (createdFileTypes != null && !createdFileTypes.isEmpty()) {
				// Blank-free input that yields no usable types leaves the current types as they
				// are; only a null or blank value clears them. This changes the shared options
				// object in place and then rebuilds acceptedFileTypesForFilter from the new types.
				getFilePickerOptions().types = createdFileTypes.toArray(new FileSystemFileType[0]);
				this.acceptedFileTypesForFilter = UtilFileSelector.getAcceptedFileTypes(getFilePickerOptions().getTypes());
			}
		} else {
			// Assumes the file picker options are not null; after setFilePickerOptions(null) this
			// line would throw.
			getFilePickerOptions().types = null;
			this.acceptedFileTypesForFilter = UtilFileSelector.getAcceptedFileTypes(getFilePickerOptions().getTypes());
		}
	}
	
	/**
	 * Check if the given file has an accepted file type.
	 * 
	 * @param file The file to check
	 * @return True if the given file has an accepted file type (filename extension and/or mimetype), otherwise false
	 */
	public boolean isAcceptedFileType(File file) {
		return UtilFileSelector.isAcceptedFileTypeSimple(file, getAcceptedFileTypesForFilter());
	}
	
	/**
	 * FsFileSelector is supported when the showDirectoryPicker() function and 
	 * the showOpenFilePicker() function are available.
	 * 
	 * @return True when supported, otherwise false.
	 */
	public static boolean isSupported() {
		// Both pickers must be present, because the widget offers both file and folder selection.
		return FileSystemAccess.isOpenFilePickerAvailable() &&
				FileSystemAccess.isDirectoryPickerAvailable();
	}
	
	/**
	 * Enable or disable this widget.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		// The drop zone is switched along with this flag, so a disabled widget also stops taking
		// drops.
		this.dropZone.setEnabled(enabled);
	}

	/**
	 * Check if this widget is enabled.
	 */
	@Override
	public boolean isEnabled() {
		return this.enabled;
	}
	
	@Override
	public HandlerRegistration addFilesSelectedHandler(FilesSelectedEvent.FilesSelectedHandler<FileSystemFileHandle> handler) {
		// The handler is wrapped and registered under FilesSelectedEvent's type, so it gets the
		// events fired by informAboutSelection.
		return addHandler(new FilesSelectedEvent.FilesSelectedHandler<FileSystemFileHandle>() {
			
			@Override
			public void onFilesSelected(FilesSelectedEvent<FileSystemFileHandle> event) {
				handler.onFilesSelected(event);
			}
		}, FilesSelectedEvent.getType());
	}
}

/*
 * Declares the contract for an object that turns a log, supplied by an STLViewDtoParser, into a
 * GWT widget that getLog returns. Rendering can be started whole or in chunks of a given size,
 * with an optional callback that reports completion or failure, and isFinished lets callers poll
 * instead. Around the rendered tree it offers jumping to a node by element or id, filtering by a
 * list of STLRenderFilter, reference updates, and opening single nodes or the whole log.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer;

import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.STLViewDtoParser;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElement;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeRef;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.node.STLParserNodeText;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.element.STLRenderElement;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.filter.STLRenderFilter;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.renderer.hierarchy.STLLogRenderHierarchy;

import java.util.List;

public interface STLLogRenderer {
	/**
	 * On success finished receives the renderer itself, so one callback can serve several
	 * renderers.
	 */
	public interface RenderFinishedCallback
	{
		void finished( STLLogRenderer renderer );
		void failed( Throwable e );
	}
	
	public interface ReferenceUpdateFinishedCallback
	{
		void onUpdateFinished(  );
		void onUpdateFailed( Throwable e );
	}
	
	void setStlViewDtoParser( STLViewDtoParser stlViewDtoParser );
	STLViewDtoParser getStlViewDtoParser( );
	void render( );
	void render( RenderFinishedCallback callback  );
	void render( int chunkSize );
	void render( int chunkSize, RenderFinishedCallback callback ); 
	Widget getLog( );
	
	boolean isFinished( );
	void jumpToNode( STLParserElement parserElement );
	void jumpToNode( long parserNodeId );
	void filter( List<STLRenderFilter> registeredFilter );
	<R> void requestReferenceUpdate( STLParserNodeRef<R> parserNode, ReferenceUpdateFinishedCallback callback );
	void resetFilter( );
	
	<R> void updateNodeReference( STLParserNodeRef<R> parserNode );

	STLLogRenderHierarchy<? extends STLRenderElement> getLogRenderHierarchy( );
	void openNode( STLParserNodeText nodeText, boolean open );
	void openLog( boolean open );
	boolean isOpen( );
}

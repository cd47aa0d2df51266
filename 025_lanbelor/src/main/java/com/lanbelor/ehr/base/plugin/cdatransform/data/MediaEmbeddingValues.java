package com.lanbelor.ehr.base.plugin.cdatransform.data;

/**
 * Media embedding modes; the constants keep their lower-camel names, which name() returns.
 */
public enum MediaEmbeddingValues
{
    useSystemMediaViewer
    ,useBrowserPlugin
    ,embedEncodedMedia
    ,noMediaEmbedding
}

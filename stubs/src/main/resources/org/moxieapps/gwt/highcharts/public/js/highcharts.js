/* Stand-in for the Highcharts script (see README): the GWT Highcharts stand-in draws its charts without it. */
/* highchartsapi.zoom(chart): zooms the chart (its getNativeChart()) out, to the whole range of its points. */
window.highchartsapi = { zoom : function(chart) { chart.zoomOut(); } };

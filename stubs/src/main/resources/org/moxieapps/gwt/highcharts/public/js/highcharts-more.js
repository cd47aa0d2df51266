/* Stand-in for the Highcharts script (see README): the GWT Highcharts stand-in draws its charts without it. */

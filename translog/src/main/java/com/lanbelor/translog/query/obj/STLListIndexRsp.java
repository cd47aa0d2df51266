package com.lanbelor.translog.query.obj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * @name				STLListIndexRsp
 * @description			the segments of the log indexes of an STL server
 */
public class STLListIndexRsp extends STLBaseRsp
{
	private static final long serialVersionUID = 1L;

	private ArrayList<STLSegmentInfo> segInfos = new ArrayList<STLSegmentInfo>();

	public ArrayList<STLSegmentInfo> getSegInfos()
	{
		return this.segInfos;
	}

	/**
	 * @name				getSegments
	 * @description			the segments, as getSegInfos
	 */
	public ArrayList<STLSegmentInfo> getSegments()
	{
		return this.segInfos;
	}

	public void setSegInfos(ArrayList<STLSegmentInfo> segInfos)
	{
		this.segInfos = segInfos;
	}

	/**
	 * @name				splitIndexes
	 * @description			the segments grouped in a tree, one level per criterion of the split logic (comma
	 * 						separated: "date" the day the segment starts, "url" the STL server, "dir" the folder of the
	 * 						segment, "index" the index name; others are skipped), the segments in the splits of the
	 * 						last level, newest first when asked
	 */
	public ArrayList<STLIndexSplit> splitIndexes(String splitLogic, boolean newestFirst)
	{
		ArrayList<STLSegmentInfo> sorted = new ArrayList<STLSegmentInfo>(this.segInfos);
		Collections.sort(sorted, new Comparator<STLSegmentInfo>()
		{
			@Override
			public int compare(STLSegmentInfo a, STLSegmentInfo b)
			{
				int order = Long.compare(startTime(a), startTime(b));
				return newestFirst ? -order : order;
			}
		});
		ArrayList<String> criteria = new ArrayList<String>();
		for (String criterion : (splitLogic == null ? "" : splitLogic).split(","))
			if (criterion.trim().matches("date|url|dir|index"))
				criteria.add(criterion.trim());
		return split(sorted, criteria, 0);
	}

	private static ArrayList<STLIndexSplit> split(List<STLSegmentInfo> segments, List<String> criteria, int level)
	{
		LinkedHashMap<String, STLIndexSplit> splits = new LinkedHashMap<String, STLIndexSplit>();
		for (STLSegmentInfo segment : segments)
		{
			String name = level < criteria.size() ? splitName(segment, criteria.get(level)) : segment.getIndexName();
			STLIndexSplit split = splits.get(name);
			if (split == null)
				splits.put(name, split = new STLIndexSplit(name));
			split.getSegInfos().add(segment);
		}
		if (level + 1 < criteria.size())
			for (STLIndexSplit split : splits.values())
				split.getChilds().addAll(split(split.getSegInfos(), criteria, level + 1));
		return new ArrayList<STLIndexSplit>(splits.values());
	}

	@SuppressWarnings("deprecation")
	private static String splitName(STLSegmentInfo segment, String criterion)
	{
		String name;
		if (criterion.equals("date"))
		{
			Date start = new Date(startTime(segment));
			name = (start.getYear() + 1900) + "-" + (start.getMonth() < 9 ? "0" : "") + (start.getMonth() + 1) + "-"
					+ (start.getDate() < 10 ? "0" : "") + start.getDate();
		}
		else if (criterion.equals("url"))
			name = segment.getIndexUrl();
		else if (criterion.equals("dir"))
			name = segment.getSegDir();
		else
			name = segment.getIndexName();
		return name == null ? "" : name;
	}

	private static long startTime(STLSegmentInfo segment)
	{
		try
		{
			return Long.parseLong(segment.getSegStartTime());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	@Override
	public String toString()
	{
		return "STLListIndexRsp[" + this.rqUri + ", " + this.segInfos + "]";
	}
}

/*
 * Turns named string parameters into settings on a Chart and, where the chart type allows, on its
 * bar, line or pie subtype. A caller first gives the type with setChartType, then the chart with
 * setChart; setParameter refuses to run without a chart, and several branches read chartType.
 * setParameters applies a whole table in a fixed order: chart and overlays first, then counts and
 * label delimiter, then plain names before suffixed ones, and range settings last, once the ranges
 * they depend on are switched on. Each overlay gets its own nested ChartDataLoader kept by name,
 * and names of the form "overlayN_x" are forwarded to it as "x". Shared helpers parse comma lists
 * into numbers, colors, fonts, flags and style codes, printing a message and falling back to a
 * default when an entry cannot be read.
 */
package com.bridalix.chart;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

/**
*
* The loader for setting ChartApplet parameters such as chart properties.
*/
public class ChartDataLoader {

	/** The parameters specifying axis ranges **/
	private String[] rangeParameterNames = {
		"rangestep", 
		"range", 
		"lowerrange", 
		"rangeadjusteron",
		"currentrange",
		"currentlowerrange"
	};
	/** The bar chart handled by this loader, if any **/
	protected BarChart barChart;
	/** The line chart handled by this loader, if any **/
	protected LineChart lineChart;
	/** The pie chart handled by this loader, if any **/
	protected PieChart pieChart;
	/** The chart object being loaded by this ChartDataLoader **/
	protected Chart theChart;
	/** The chart type being loaded by this ChartDataLoader **/
	protected String chartType;
	/** The default delimiter for parameters specifying labels **/
	protected String labelDelimiter = ",";

	/**
	 * Becomes true once a "samplecount" parameter has been applied; after that, a longer
	 * samplevalues list no longer grows the sample count. reset does not clear it.
	 */
	private boolean sampleCountSet;
	/**
	 * Step per range index, kept so a later range or lowerrange parameter with no value can
	 * rebuild a relative range from the same step. Stored steps are absolute values, or -1 for
	 * none.
	 */
	private double[] rangeSteps;

	/** The target value line labels by parameter name **/
	protected Hashtable targets;
	/**
	* The labels set by label_N parameters
	*/
	private Hashtable labelTargets;
	/**
	* The label URLs by label name.
	**/
	Hashtable labelUrls;
	/**
	* The label URL targets by label name.
	**/
	Hashtable labelUrlTargets;
	/**
	* The overlay chart loaders by overlay name.
	**/
	Hashtable overlayLoaders;



	/**
	 * init runs here, so every table exists before the first setParameter call.
	 */
	public ChartDataLoader() {
		init();
	}

	/**
	 * The body is empty, so passing an applet here registers nothing with this loader or its
	 * chart.
	 */
	public void addChartItemListener(ChartApplet applet) {}


	/**
	 * Builds fresh tables and step slots. labelUrlTargets always starts with one entry,
	 * "urltarget" mapped to "_self", before any label-specific target is added.
	 */
	public void init() {
		// One slot per range index. A -1 marks that no step has been given for that index.
		rangeSteps = new double[Chart.MAX_RANGES];
		for (int i = 0 ; i < Chart.MAX_RANGES ; i++)
			rangeSteps[i] = -1;

		targets = new Hashtable();
		labelTargets = new Hashtable();
		labelUrls = new Hashtable();
		labelUrlTargets =new Hashtable();
		labelUrlTargets.put("urltarget", "_self");
		overlayLoaders = new Hashtable();
	}


	/**
	 * Clears URL state and drops every overlay loader, then seeds the default "urltarget" entry
	 * again. Target lines, label_N names, stored range steps and the chart references are kept.
	 */
	public void reset() {
		labelUrls.clear();
		labelUrlTargets.clear();
		labelUrlTargets.put("urltarget", "_self");
		overlayLoaders.clear();
	}


	/**
	 * Must be called before setChart, which uses the type to choose which typed field gets the
	 * chart. setParameter also compares chartType when it picks the label-style defaults and the
	 * bar, line and pie branches.
	 */
	public void setChartType(String chartType) {
		this.chartType = chartType;
	}


	/**
	 * theChart is set for every type, but only "line", "pie" and "bar" fill a typed field;
	 * "spline" or "time_line" leave all three typed fields as they were. Passing null sets
	 * theChart to null and returns null, which is what the spline overlay path checks to decide
	 * whether to supply a LineChart itself.
	 */
	public Component setChart(Component chart) {
		theChart = (Chart)chart;
		if (chartType != null && chartType.equals("line")) {
			lineChart = (LineChart)chart;
		} else  if (chartType != null && chartType.equals("pie")) {
			pieChart = (PieChart)chart;
		} else  if (chartType != null && chartType.equals("bar")) {
			barChart = (BarChart)chart;
		}
		return chart;
	}


	/**
	 * Keys are the lowercased overlay names that setParameter stored, such as "overlay" or
	 * "overlay2". The result is null for a name that was never created.
	 */
	public ChartDataLoader getOverlayDataLoader(String overlay) {
		return (ChartDataLoader)overlayLoaders.get(overlay);
	}


	public void setParameters(Hashtable params) {
		if (params == null)
			return;

		// The order is significant:
		// 1. chart
		// 2. overlay(s)
		// 3. seriesCount and sampleCount
		// 4. labelDelimiter
		// 5. everything else, unsuffixed names first
		// 6. range parameters

		// set the chart
		if (params.get("chart") != null)
			setParameter("chart", (String)params.get("chart"));
		// set the overlay chart(s)
		if (params.get("overlay") != null)
			setParameter("overlay", (String)params.get("overlay"));
		// The unnumbered overlay, then "overlay0", get their series count straight after they are
		// created, so their nested loaders know how many series exist before any per-series value
		// reaches them. The mixed-case name is harmless because setParameter lowercases it before
		// forwarding "seriescount".
		if (params.get("overlay_seriescount") != null)
			setParameter("overlay_seriesCount", (String)params.get("overlay_seriescount"));
		if (params.get("overlay0") != null)
			setParameter("overlay0", (String)params.get("overlay0"));
		if (params.get("overlay0_seriescount") != null)
			setParameter("overlay0_seriesCount", (String)params.get("overlay0_seriescount"));
		// Numbered overlays are read from 1 upward and stop at the first missing number. For
		// example, with overlay1 and overlay3 but no overlay2, overlay3 is not created here. The
		// general loop creates it in its first pass and applies its seriescount in the second, in
		// no fixed order among its other "overlay3_..." settings.
		for (int i  = 1; params.get("overlay" + i)  != null; i++) {
			// Creates the numbered overlay and, on the next line, passes its series count while
			// the set of overlays is still being built.
			setParameter("overlay" + i, (String)params.get("overlay" + i));
			if (params.get("overlay" + i + "_seriescount") != null)
				setParameter("overlay" + i + "_seriesCount", (String)params.get("overlay" + i + "_seriescount"));
		}

		// set the number of series
		int seriesCount = 1;
		// containsKey, not a null check, so an empty value still goes through and resets the chart
		// to one series. The count is then read back from the chart rather than parsed here, so
		// clamping is reflected: a value of "0" is stored as 1.
		if (params.containsKey("seriescount")) {
			setParameter("seriesCount", (String)params.get("seriescount"));
			seriesCount =  theChart.getSeriesCount();
		}

		// set the number of samples
		int sampleCount  = 1;
		// An explicit count wins. If it cannot be parsed, the message is printed and the count
		// stays at 1.
		if (params.get("samplecount") != null) {
			try {
				sampleCount = Integer.parseInt((String)params.get("samplecount"));
			}catch (Exception e) {
				System.out.println("Invalid sampleCount " + params.get("samplecount"));
			}
		} else if (seriesCount == 1 && params.get("samplevalues") != null) {
			Double[] values = getDoubleValues((String)params.get("samplevalues"));
			sampleCount = Math.max(values != null ? values.length : 0, sampleCount);
		} else {
			// With several series, the longest "samplevalues_N" list wins. For example, _0 with 2
			// entries and _1 with 5 entries give 5. Series indexes at or above seriesCount are not
			// looked at.
			for (int i = 0 ; i < seriesCount ; i++) {
				if (params.get("samplevalues_" + i) != null) {
					Double[] values = getDoubleValues((String)params.get("samplevalues_" + i));
					sampleCount = Math.max(values != null ? values.length : 0, sampleCount);
				}
			}
		}
		// Set before any samplevalues are applied, so setParameter already sees the full sample
		// count when it fills each series.
		theChart.setSampleCount(sampleCount);

		// remember the sample count and series count so they can be
		// put back into the params afterwards
		String sampleCountValue = (String)params.get("samplecount");
		// The raw strings are kept aside so they can be written back to the table at the very end.
		String seriesCountValue = (String)params.get("seriescount");


		// take the range parameters out so they can be set last
		Hashtable rangeParms = new Hashtable();
		// Checks each range name in plain form (j = 0) and with suffixes "_1" to "_24", moving
		// every one it finds out of params. This keeps the general loop below from applying a
		// range setting before rangeon and the other settings it depends on.
		for (int i = 0 ; i < rangeParameterNames.length ; i++) {
			for (int j = 0 ; j < 25 ; j++) {
				String s = rangeParameterNames[i];
				if (j > 0)
					s = rangeParameterNames[i] + "_" + j;
				if (params.containsKey(s)) {
					rangeParms.put(s, params.remove(s));
				}
			}
		}

		// set the label delimiter
		if (params.get("labeldelimiter") != null) {
			// Applied before any label list is split, and removed so the general loop does not
			// apply it a second time.
			setParameter("labelDelimiter", (String)params.get("labeldelimiter"));
			params.remove("labeldelimiter");
		}
		// set the remaining parameters not related to range, the names for all series or
		// samples before their "_N" forms, which the former would clear
		for (int pass = 0 ; pass < 2 ; pass++) {
			// Within one pass the order is whatever the Hashtable enumeration gives, so two plain
			// names, or two suffixed names, have no fixed order between them. Names already
			// handled above (chart, overlay, seriescount, samplecount) are applied again here;
			// repeating an existing overlay name leaves that overlay as it is.
			Enumeration e = params.keys();
			while (e.hasMoreElements()) {
				String name = (String)e.nextElement();
				// set the parameter
				if ((name.indexOf("_") == -1) == (pass == 0))
					setParameter(name, (String)params.get(name));
			}
		}

		// set the range parameters after all other parameters
		for (int i = 0 ; i < rangeParameterNames.length ; i++) {
			// j = 0 is the plain name and j = N is the "_N" form. Both the plain name and "_1"
			// feed range index 0 in setParameter.
			for (int j = 0 ; j < 25 ; j++) {
				String s = rangeParameterNames[i];
				if (j > 0)
					s = s + "_" + j;
				// the _1 parameters are only set when they were specified
				String val = (String)rangeParms.get(s);
				// only set range settings when the range is on
				boolean set = (theChart.isRangeOn(j - 1) && (j != 1 || val != null));
				if (set) {
					// Only values that were actually supplied are put back into params. Names that
					// were applied as null are left out.
					setParameter(s, val);
					if (val != null)
						params.put(s, val);
				}
			}
		}
		// Writes back the original count strings saved before the general loop.
		if (sampleCountValue != null)
			params.put("samplecount", sampleCountValue);
		if (seriesCountValue != null)
			params.put("seriescount", seriesCountValue);
	}


	/**
	 * The name is lowercased once, then matched against a long if/else chain in which order
	 * matters. Specific names such as "serieslabelfont" and "titlefont" are tested before the
	 * catch-all endsWith("font"), and "rangestep" before "range". Names that match none of the
	 * shared branches fall through to the bar, line or pie branch for the current chartType. A
	 * null value usually means "reset to default".
	 */
	public void setParameter(String name, String value) {
		if (name == null)
			return;

		name = name.toLowerCase();
		// the loader should always have an initialized chart
		if (theChart == null)
			throw new IllegalStateException("theChart has not been set");

		// Every name beginning with "overlay" is handled here, so no overlay-related name reaches
		// the shared chart settings.
		if (name.startsWith("overlay")) {

			// Only the text before the first underscore names the overlay, so
			// "overlay1_samplevalues_0" sends "samplevalues_0" to loader "overlay1". A prefix that
			// matches no loader is ignored without a message.
			int index = name.indexOf("_");
			if (index > -1) {
				// look for parameters that set overlay properties
				String overlayName = name.substring(0, index).toLowerCase();
				ChartDataLoader overlayLoader = (ChartDataLoader)overlayLoaders.get(overlayName);
				if (overlayLoader != null)
					overlayLoader.setParameter(name.substring(index + 1), value);
			} else {
				// look for parameters that add/remove overlays
				if (!overlayLoaders.containsKey(name)) {
					if (value == null) {
						overlayLoaders.remove(name);
					} else {
						ChartDataLoader loader = null;

						// look for newly entered overlay info
						String pVal = value.toLowerCase();

						// pVal comes from a non-null value here, so this test always passes.
						if (pVal != null) {
							// Type names are matched after lowercasing. Any other value prints a
							// message and leaves loader null, so no overlay is registered.
							if (pVal.equals("bar") || pVal.equals("line") ||
									pVal.equals("pie")  || pVal.equals("spline")) {
								// All three charts are built whatever the type. After the branches
								// below, the overlay loader's three typed fields point at them,
								// while only the chart chosen by the type becomes its theChart.
								LineChart tLineChart = new LineChart();
								BarChart tBarChart = new BarChart();
								PieChart tPieChart = new PieChart();
								Chart tChart = null;
								// Spline overlays come from ChartApplet.createDataLoaderExt() when it returns a
								// loader, which builds its chart from setChart(null) with type "spline".
								// Otherwise a plain loader is created and draws the overlay as a line
								// chart. The resulting chart is cast to LineChart.
								if (pVal.equals("spline")) {
									loader =  ChartApplet.createDataLoaderExt();
									if (loader == null)
										loader = new ChartDataLoader();
									loader.setChartType(pVal);
									tChart = (Chart)loader.setChart(null);
									if (tChart == null)
										tChart = (Chart)loader.setChart(tLineChart);
									// From here on, tLineChart is the spline loader's own chart,
									// so the lineChart field set below is the chart that is drawn.
									tLineChart = (LineChart)tChart;
								} else if (pVal.equals("line")) {
									tChart = tLineChart;
								} else if (pVal.equals("bar")) {
									tChart =  tBarChart;
								} else if (pVal.equals("pie")) {
									tChart = tPieChart;
								}
								// The plain types get a fresh loader whose setChart fills the
								// matching typed field with tChart.
								if (pVal.equals("bar") || pVal.equals("line") ||
										pVal.equals("pie")) {
									loader = new ChartDataLoader();
									loader.setChartType(pVal);
									loader.setChart(tChart);
								}
								// For "line", "bar" or "pie" the matching field is already the
								// same object from setChart; these lines only fill the other two
								// fields.
								loader.lineChart = tLineChart;
								loader.barChart = tBarChart;
								loader.pieChart = tPieChart;
							} else {
								System.out.println("Invalid overlay: " + name + " " + pVal);
							}
						}
						if (loader != null) {
							// Registered under the lowercased name so that "overlayN_..."
							// parameters find it, and the nested loader's chart is attached to the
							// main chart as an overlay.
							overlayLoaders.put(name, loader);
							theChart.addOverlayChart(loader.theChart);
						}
					}
				}
			}

		} else if (name.equals("width")) {
			// Keeps the current height. A null, blank or non-numeric value leaves the size
			// unchanged.
			if ( value != null && value.trim().length() > 0 ) {
				try {
					int val = Integer.parseInt(value.trim());
					theChart.setSize(val, theChart.getSize().height);
				} catch ( NumberFormatException ex ) {
					System.out.println("Invalid width: " + value);
				}
			}
		} else if (name.equals("height")) {
			// Keeps the current width. Same rules as width.
			if (value != null && value.trim().length() > 0) {
				try {
					int val = Integer.parseInt(value.trim());
					theChart.setSize(theChart.getSize().width, val);
				} catch (NumberFormatException ex) {
					System.out.println("Invalid height: " + value);
				}
			}
		} else if (name.startsWith("samplevalues")) {
			// "samplevalues" fills series 0, and "samplevalues_2" fills series 2. A series index
			// outside 0 to seriesCount - 1 is ignored. A suffix that is not a number is caught
			// below and printed.
			try {
				int seriesIndex = 0;
				if (name.startsWith("samplevalues_"))
					seriesIndex = Integer.parseInt(name.substring(name.indexOf("_") + 1));
				if (value != null && value.trim().length() > 0) {
					Double[] values = getDoubleValues(value);
					if (values != null && seriesIndex >= 0 && seriesIndex < theChart.getSeriesCount()) {
						int sampleCount = theChart.getSampleCount();
						// Until samplecount has been applied, a longer list grows the chart. For
						// example, a count of 3 and the values "1,2,3,4,5" make the count 5. After
						// samplecount has been applied, the extra values are dropped.
						if (!sampleCountSet && values.length > sampleCount) {
							theChart.setSampleCount(values.length);
							sampleCount = values.length;
						}
						// Walks the whole sample count, not just the list. Positions past the end
						// of the list, and entries that are not numbers, clear the existing sample
						// instead of keeping it: "1,x,3" clears sample 1.
						for (int i = 0 ; i < sampleCount ; i++) {
							if (i < values.length && values[i] != null) {
								theChart.setSampleValue(seriesIndex, i, values[i]);
							} else {
								ChartSample sample = theChart.getSample(seriesIndex, i);
								if (sample != null) {
									sample.clearValue();
								}
							}
						}
					}
				} else {
					// clear all the sample values
					if (seriesIndex >= 0 && seriesIndex < theChart.getSeriesCount())
						theChart.setSampleValues(seriesIndex, null);
				}
			} catch (NumberFormatException ex) {
				System.out.println("Invalid " + name + " " + value);
			}

		} else if (name.equals("samplecount")) {
			// set the number of samples
			if (value != null && value.trim().length() > 0) {
				try {
					// Negative counts become 0. Marking the count as set stops samplevalues from
					// growing it afterwards.
					theChart.setSampleCount(Math.max(0, Integer.parseInt(value.trim())));
					sampleCountSet = true;
				} catch (NumberFormatException ex) {
					System.out.println("Invalid sampleCount: " + value);
				}
			}

		} else if (name.equals("samplecolors")) {
			// set the colors to use for drawing each sample
			if (value != null && value.trim().length() > 0) {
				// Unparsable entries become null colors in the array passed to the chart. A blank
				// value clears the colors.
				Color[] vals = getColorValues(value);
				theChart.setSampleColors(vals);
			} else {
				theChart.setSampleColors(null);
			}
		} else if (name.equals("legendcolors")) {
			// set the colors to use in the legend
			if (value != null && value.trim().length() > 0) {
				Color[] vals = getColorValues(value);
				theChart.setLegendColors(vals);
			} else {
				theChart.setLegendColors(null);
			}
		} else if (name.equals("seriescount")) {
			// The count is at least 1. A value that is not a number prints a message and keeps the
			// current count, while an empty value resets to 1.
			if (value != null && value.trim().length() > 0) {
				try {
					// set the number of series
					int s = Integer.parseInt(value.trim());
					theChart.setSeriesCount(Math.max(1, s));
				} catch (NumberFormatException ex) {
					System.out.println("Invalid seriesCount: " + value);
				}
			} else {
				// set default seriescount of 1
				theChart.setSeriesCount(1);
			}
		} else if (name.startsWith("seriesrange_")) {
			// assign the series to the given range
			try {
				// 12 is the length of "seriesrange_". The value is a 1-based range number, so
				// "seriesrange_2" = "2" puts series 2 on range index 1. Values of 1 or below all
				// map to the primary range 0.
				int index = Integer.parseInt(name.substring(12));
				if (index >= 0 && index < theChart.getSeriesCount()) {
					if (value != null && value.length() > 0) {
						try {
							int range = Math.max(Integer.parseInt(value.trim()) - 1, 0);
							theChart.setSeriesRange(index, range);
						} catch (NumberFormatException ex) {
							System.out.println("Invalid range index: " + name + " " + value);
						}
					} else {
						// use the primary range
						theChart.setSeriesRange(index, 0);
					}
				}
			} catch (NumberFormatException ex) {
				System.out.println("Invalid series index: " + name + " " + value);
			}

		} else if (name.startsWith("rangestep")) {
			// set the range step

			// find the index as part of the name
			int index = 0;
			// The plain name and "rangestep_1" both map to index 0, and "rangestep_3" maps to 2. A
			// suffix that is not a number leaves index 0, so the step lands on the primary range.
			if (!name.equalsIgnoreCase("rangestep")) {
				try {
					index = Integer.parseInt(name.substring(
							name.indexOf("_") + 1)) - 1;
				} catch(NumberFormatException ex) {
					System.out.println("Invalid range index: " + name);
				}
			}
			try {
				if (value != null && value.trim().length() > 0) {
					// The absolute value is stored, so "-5" becomes 5. Both the upper and the
					// lower relative ranges are built from it, and the step is kept for later
					// range and lowerrange resets.
					rangeSteps[index] = (new Double(value.trim())).doubleValue();
					rangeSteps[index] = Math.abs(rangeSteps[index]);
					theChart.setRelativeRange(index, 1d, rangeSteps[index]);
					theChart.setLowerRelativeRange(index, 1d, rangeSteps[index]);
				} else {
					// -1 marks that no step is stored for this slot. Both ranges fall back to the
					// relative range without a step.
					rangeSteps[index] = -1d;
					theChart.setRelativeRange(index, 1d);
					theChart.setLowerRelativeRange(index, 1d);
				}
			} catch (NumberFormatException ex) {
				System.out.println("Invalid rangeStep: " + value);
				// A value that is not a number also forgets the step, then calls the lower-range
				// setter that takes only the factor.
				rangeSteps[index] = -1d;
				theChart.setLowerRelativeRange(1d);
			}

		} else if (name.equals("range") || name.startsWith("range_")) {
			// set the range

			// find the index as part of the name
			int index = 0;
			// equals/startsWith("range_") keeps "rangestep", "rangeon" and the other range names
			// out of this branch, even though they share the prefix.
			if (!name.equalsIgnoreCase("range")) {
				try {
					index = Integer.parseInt(name.substring(
							name.indexOf("_") + 1)) - 1;
				} catch(NumberFormatException ex) {
					System.out.println("Invalid range index: " + name);
				}
			}
			try {
				if (value != null && value.trim().length() > 0) {
					// An explicit number sets an absolute range. Blank or invalid values fall back
					// to the relative range, using any step stored for this index.
					theChart.setRange(index, (new Double(value.trim())).doubleValue());
				} else { // use rangeStep default
					// With no explicit range, the stored step for this index is reused if one was
					// set. Otherwise theChart.setRelativeRange is called with 1.
					if (rangeSteps[index] > -1) {
						theChart.setRelativeRange(index, 1d, rangeSteps[index]);
					} else {
						theChart.setRelativeRange(index, 1d);
					}
				}
			} catch (NumberFormatException ex) {
				System.out.println("Invalid range: " + value);
				// use rangeStep default
				if (rangeSteps[index] != -1d) {
					theChart.setRelativeRange(index, 1d, rangeSteps[index]);
				} else {
					theChart.setRelativeRange(index, 1d);
				}
			}

		} else if (name.startsWith("lowerrange")) {
			// set the lower range

			// find the index from the name
			int index = 0;
			// Same index rules as rangestep: "lowerrange_2" maps to 1. The relative fallback
			// mirrors range but sets the lower bound.
			if (!name.equalsIgnoreCase("lowerrange")) {
				try {
					index = Integer.parseInt(name.substring(
							name.indexOf("_") + 1)) - 1;
				} catch(NumberFormatException ex) {
					System.out.println("Invalid range index: " + name);
				}
			}
			try {
				if (value != null && value.trim().length() > 0) {
					// An explicit number sets an absolute lower bound.
					theChart.setLowerRange(index, (new Double(value.trim())).doubleValue());
				} else {
					// use rangeStep default
					if (rangeSteps[index] != -1d)
						theChart.setLowerRelativeRange(index, 1d, rangeSteps[index]);
					else
						theChart.setLowerRelativeRange(index, 1d);
				}
			} catch (NumberFormatException ex) {
				System.out.println("Invalid lowerRange: " + value);
				// use rangeStep default
				if (rangeSteps[index] > -1)
					theChart.setLowerRelativeRange(index, 1d, rangeSteps[index]);
				else
					theChart.setLowerRelativeRange(index, 1d);
			}

		} else if (name.equals("currentrange") || name.startsWith("currentrange_")) {
			// set the current range

			// find the index as part of the name
			int index = 0;
			// Sets the currently shown upper value for the range. A blank value changes nothing,
			// unlike range, which falls back to a relative value.
			if (!name.equalsIgnoreCase("currentrange")) {
				try {
					index = Integer.parseInt(name.substring(
							name.indexOf("_") + 1)) - 1;
				} catch(NumberFormatException ex) {
					System.out.println("Invalid range index: " + name);
				}
			}
			try {
				if (value != null && value.trim().length() > 0)
					theChart.setCurrentRange(index, (new Double(value.trim())).doubleValue());
			} catch (NumberFormatException ex) {
				System.out.println("Invalid range index: " + value);
			}

		} else if (name.equals("currentlowerrange") || name.startsWith("currentlowerrange_")) {
			// set the current lower range

			// find the index as part of the name
			int index = 0;
			// The lower-bound counterpart of currentrange, with the same index and blank-value
			// rules.
			if (!name.equalsIgnoreCase("currentlowerrange")) {
				try {
					index = Integer.parseInt(name.substring(
							name.indexOf("_") + 1)) - 1;
				} catch(NumberFormatException ex) {
					System.out.println("Invalid range index: " + name);
				}
			}
			try {
				if (value != null && value.trim().length() > 0)
					theChart.setCurrentLowerRange(index, (new Double(value.trim())).doubleValue());
			} catch (NumberFormatException ex) {
				System.out.println("Invalid range index: " + value);
			}


		} else if (name.startsWith("rangeon")) {
			int index = 0;
			// "rangeon_2" controls range index 1. Only "true" switches the range on, any other
			// non-blank value switches it off, and a blank value changes nothing. setParameters
			// applies range values only for ranges this has switched on.
			if (!name.equalsIgnoreCase("rangeon")) {
				try {
					index = Integer.parseInt(name.substring(
							name.indexOf("_") + 1)) - 1;
				} catch(NumberFormatException ex) {
					System.out.println("Invalid range index: " + name);
				}
			}
			if (value != null && value.trim().length() > 0) {
				theChart.setRangeOn(index, value.trim().equalsIgnoreCase("true"));
			}

		} else if (name.startsWith("rangecolor")) {
			// find the index from the name
			int index = 0;
			// An unreadable color makes createColor return null, and that null is passed on
			// unchanged.
			if (!name.equalsIgnoreCase("rangecolor")) {
				try {
					index = Integer.parseInt(name.substring(
							name.indexOf("_") + 1)) - 1;
				} catch(NumberFormatException ex) {
					System.out.println("Invalid range index: " + name);
				}
			}
			if (value != null && value.trim().length() > 0)
				theChart.setRangeColor(index, createColor(value));

		} else if (name.startsWith("rangeposition")) {
			// set the range position

			// find the index from the name
			int index = 0;
			if (!name.equalsIgnoreCase("rangeposition")) {
				try {
					index = Integer.parseInt(name.substring(
							name.indexOf("_") + 1)) - 1;
				} catch(NumberFormatException ex) {
					System.out.println("Invalid range index: " + name);
				}
			}
			// "right" and "top" give position 1. Every other non-blank value gives 0.
			if (value != null && value.trim().length() > 0) {
				value = value.trim().toLowerCase();
				if (value.equals("right") || value.equals("top")) {
					theChart.setRangePosition(index, 1);
				} else {
					// left is the default
					theChart.setRangePosition(index, 0);
				}
			}

		} else if (name.startsWith("rangeadjusteron")) {
			// A null value changes nothing. Anything other than "true", including an empty string,
			// switches the adjuster off.
			if (value != null) {
				int index = 0;
				// get the index from the parameter name
				if (!name.equalsIgnoreCase("rangeadjusteron")) {
					try {
						index = Integer.parseInt(name.substring(
								name.indexOf("_") + 1)) - 1;
					} catch(NumberFormatException ex) {
						System.out.println("Invalid range index: " + name);
					}
				}
				theChart.setRangeAdjusterOn(
						index,
						value != null && value.trim().equalsIgnoreCase("true"));
			}

		} else if (name.equals("rangeadjusterposition")) {
			// set the range adjustment button position

			if (value != null && value.length() > 0) {
				// Applies to all ranges at once. Values are matched after trimming and
				// lowercasing.
				value = value.trim().toLowerCase();
				if (value.equals("right") || value.equals("top"))
					theChart.setRangeAdjusterPosition(1);
				else // left is the default
					theChart.setRangeAdjusterPosition(0);
			}

		} else if (name.equalsIgnoreCase("rangeAdjusterPosition_2")) {
			// Only prints a message; nothing on the chart changes.
			System.out.println("rangeAdjusterPosition_2 is deprecated");

		} else if (name.equals("rangeadjusted") || name.startsWith("rangeadjusted_")) {
			// set the range adjustment level

			// find the index as part of the name
			int index = 0;
			// The plain name is index 0 and "rangeadjusted_N" is N - 1. A level that is not an
			// integer is stored as -1.
			if (!name.equals("rangeadjusted")) {
				try {
					index = Integer.parseInt(name.substring(
							name.indexOf("_") + 1)) - 1;
				} catch(NumberFormatException ex) {
					System.out.println("Invalid range index: " + name);
				}
			}

			if  (value != null && value.length() > 0) {
				try {
					theChart.setRangeAdjusted(index, Integer.parseInt(value));
				} catch (NumberFormatException e) {
					theChart.setRangeAdjusted(index, -1);
				}
			}

		} else if (name.startsWith("rangedecimalcount")) {

			// set the range decimal count

			// find the index as part of the name
			int index = 0;
			// A blank or invalid count sets 0 decimals for that range.
			if (!name.equalsIgnoreCase("rangedecimalcount")) {
				try {
					index = Integer.parseInt(name.substring(
							name.indexOf("_") + 1)) - 1;
				} catch(NumberFormatException ex) {
					System.out.println("Invalid range index: " + name);
				}
			}
			try {
				if (value != null && value.trim().length() > 0) {
					theChart.setRangeDecimalCount(index, Integer.parseInt(value.trim()));
				}
				else {
					theChart.setRangeDecimalCount(index, 0);
				}
			} catch (NumberFormatException ex) {
				System.out.println("Invalid " + name + ": " + value);
				theChart.setRangeDecimalCount(index, 0);
			}

		} else if (name.equals("labeldelimiter")) {
			// find the label delimiter
			if (value != null && (value.trim().length() > 0 || value.equals("\t")))
				labelDelimiter = value;
			else // use the standard delimiter
				labelDelimiter = ",";

		} else if (name.equals("serieslabels")) {
			// set the series labels - used for legend by default
			theChart.setSeriesLabels(getStringValues(convertLineBreaks(value), labelDelimiter));

		} else if (name.equals("serieslabelcolors")) {
			// get series labels colors
			Color[] colors = getColorValues(value);
			// One color per series, by position. Series past the end of the list, or all series
			// when no colors are parsed, get null.
			int seriesCount = theChart.getSeriesCount();
			for (int k = 0 ; k < seriesCount ; k++) {
				if (colors != null && k < colors.length)
					theChart.setSeriesLabelColor(k, colors[k]);
				else
					theChart.setSeriesLabelColor(k, null);
			}

		} else if (name.equals("serieslabelson")) {
			// turn on/off the series labels
			theChart.setSeriesLabelsOn(value != null && value.equalsIgnoreCase("true"));

		} else if (name.equals("serieslabelstyle") ) {
			// set the series label style

			// use floating be default; outside for charts other than pie charts
			theChart.setSeriesLabelStyle(3);
			if (!"pie".equals(chartType))
				theChart.setSeriesLabelStyle(1);
			if (value != null &&  value.trim().length() > 0) {
				if (value.trim().equalsIgnoreCase("inside")) {
					theChart.setSeriesLabelStyle(0);
				} else if (value.trim().equalsIgnoreCase("floating")) {
					theChart.setSeriesLabelStyle(3);
				} else if (value.trim().equalsIgnoreCase("outside")) {
					theChart.setSeriesLabelStyle(1);
				} else if (value.trim().equalsIgnoreCase("pointing")) {
					theChart.setSeriesLabelStyle(5);
				}
			}

		} else if (name.startsWith("serieslabelfont")) {
			// default series label font
			if (value != null && value.trim().length() > 0) {
				// The full parameter name is the font key, so "serieslabelfont_2" gets its own
				// entry. A blank value gives Arial, plain, 11.
				theChart.setFont(name,
						createFont(value, "Arial", Font.PLAIN, 11));
			} else {// set the default font
				theChart.setFont(name,
						new Font("Arial", Font.PLAIN, 11));
			}

		} else if (name.equals("samplelabels")) {
			// get the sample labels
			theChart.setSampleLabels(getStringValues(convertLineBreaks(value), labelDelimiter));

		} else if (name.equals("samplelabelson")) {
			// turn on/off the sample labels
			theChart.setSampleLabelsOn(value != null && value.equalsIgnoreCase("true"));

		} else if (name.equals("samplelabelcolors")) {
			// get the sample label colors
			Color[] colors = getColorValues(value);
			// Loops over the larger of the color count and the sample count, so extra colors are
			// still set by index and samples without a color get null.
			int lngth = Math.max(colors != null ? colors.length : 0, theChart.getSampleCount());
			for (int k = 0 ; k < lngth ; k++) {
				if (colors != null && k < colors.length)
					theChart.setSampleLabelColor(k, colors[k]);
				else
					theChart.setSampleLabelColor(k, null);
			}

		} else if (name.equals("samplelabelstyle")) {
			// set the sample label style; below by default, inside for pie charts
			theChart.setSampleLabelStyle(2);
			if (chartType.equals("pie"))
				theChart.setSampleLabelStyle(0);

			if (value != null && value.trim().equalsIgnoreCase("outside")) {
				theChart.setSampleLabelStyle(1);
			} else if (value != null && value.trim().equalsIgnoreCase("pointing")) {
				theChart.setSampleLabelStyle(5);
			} else if (value != null && value.trim().equalsIgnoreCase("inside")) {
				theChart.setSampleLabelStyle(0);
			} else if (value != null && value.trim().equalsIgnoreCase("floating")) {
				theChart.setSampleLabelStyle(3);
			} else if (value != null && value.trim().equalsIgnoreCase("below_and_floating")) {
				theChart.setSampleLabelStyle(4);
			}

		} else if (name.equals("samplelabelselectioncolor")) {
			// set the sample label selection color
			theChart.setSampleLabelSelectionColor(null);
			if (value != null && value.trim().length() > 0) {
				Color c = createColor(value);
				if (c != null)
					theChart.setSampleLabelSelectionColor(c);
			}

		} else if (name.equals("legendlabels")) {
			// set the legend labels
			theChart.setLegendLabels(null);
			// Cleared first. Several labels are used as given. A single word "samplelabels" or
			// "serieslabels" copies the chart's current labels, which holds only those already
			// applied, since plain names have no fixed order within a pass.
			if (value != null && value.trim().length() > 0) {
				String[] vals = getStringValues(convertLineBreaks(value), labelDelimiter);
				if (vals.length > 1) {
					theChart.setLegendLabels(vals);
				} else if (vals.length == 1 && vals[0] != null) {
					if (vals[0].trim().equalsIgnoreCase("samplelabels")) {
						theChart.setLegendLabels(theChart.getSampleLabels());
					} else if (vals[0].trim().equalsIgnoreCase("serieslabels")) {
						theChart.setLegendLabels(theChart.getSeriesLabels());
					} else {
						theChart.setLegendLabels(vals);
					}
				}
			}

		} else if (name.startsWith("valuelabelson")) {
			// set the value labels
			if (name.equals("valuelabelson")) {
				// -1 applies the flag to all series. In the per-series form, 14 is the length of
				// "valuelabelson_".
				theChart.setValueLabelsOn(-1, value != null && value.trim().equalsIgnoreCase("true"));
			} else if (name.startsWith("valuelabelson_")) {
				try {
					int seriesIndex = Integer.parseInt(name.substring(14));
					if (seriesIndex >= 0 && seriesIndex < theChart.getSeriesCount()) {
						theChart.setValueLabelsOn(seriesIndex, value != null && value.trim().equalsIgnoreCase("true"));
					}
				} catch (NumberFormatException ex) {
					System.out.println("Invalid " + name + " " + value);
				}
			}

		} else if (name.startsWith("rangeaxislabelangle")
				|| name.equals("sampleaxislabelangle")
				|| name.equals("valuelabelangle")
				|| name.equals("samplelabelangle")
				|| name.equals("barlabelangle")) {

			// The full name is the angle key, and a blank value resets it to 0. The value is
			// parsed without trimming, and a failure prints a message and leaves the angle
			// unchanged.
			try {
				if (value != null && value.trim().length() > 0)
					theChart.setLabelAngle(name, Integer.parseInt(value));
				else
					theChart.setLabelAngle(name, 0);
			} catch (NumberFormatException e) {
				System.out.println("Invalid " + name + ": " + value);
			}

		} else if (name.equals("valuelabelcolors")) {
			// set the value label colors
			Color[] colors = getColorValues(value);
			// One color per series, by position. Series without a color get null.
			int seriesCount = theChart.getSeriesCount();
			for (int i = 0 ; i < seriesCount ; i++) {
				if (colors != null && i < colors.length)
					theChart.setValueLabelColor(i, colors[i]);
				else
					theChart.setValueLabelColor(i, null);
			}

		} else if (name.equals("valuelabelstyle")) {
			// set the value label style; inside by default
			theChart.setValueLabelStyle(0);
			if (value != null && value.trim().equalsIgnoreCase("outside")) {
				theChart.setValueLabelStyle(1);
			} else if (value != null && value.trim().equalsIgnoreCase("pointing")) {
				theChart.setValueLabelStyle(5);
			} else if (value != null && value.trim().equalsIgnoreCase("floating")) {
				theChart.setValueLabelStyle(3);
			}

		} else if (name.startsWith("valuelabelprefix") || name.startsWith("valuelabelpostfix")) {
			// set the value label prefix/postfix
			theChart.setLabel(name, convertLineBreaks(value));

		} else if (name.startsWith("sampledecimalcount")) {
			try {
				// The plain name applies to all series (-1). In the suffixed form, 19 is the
				// length of "sampledecimalcount_". A blank value means 0 decimals.
				if (name.equals("sampledecimalcount")) {
					if (value != null && value.trim().length() > 0) {
						theChart.setSampleDecimalCount(-1, Integer.parseInt(value.trim()));
					}
					else {
						theChart.setSampleDecimalCount(-1, 0);
					}
				} else if (name.startsWith("sampledecimalcount_")) {
					int seriesIndex = Integer.parseInt(name.substring(19));
					if (seriesIndex >= 0 && seriesIndex < theChart.getSeriesCount()) {
						if (value != null && value.trim().length() > 0) {
							theChart.setSampleDecimalCount(seriesIndex, Integer.parseInt(value.trim()));
						}
						else {
							theChart.setSampleDecimalCount(seriesIndex, 0);
						}
					}
				}
			} catch (NumberFormatException ex) {
				System.out.println("Invalid " + name + " " + value);
			}

		} else if (name.equalsIgnoreCase("thousandsDelimiter") || name.equalsIgnoreCase("thousandsDelimeter")) {
			// set the thousands delimiter
			theChart.setThousandsDelimiter(value);
			if (name.equalsIgnoreCase("thousandsDelimeter")) {
				System.out.println("thousandsDelimeter is deprecated, use thousandsDelimiter instead");
			}

		} else if (name.equalsIgnoreCase("locale")) {
			if (value != null && value.length() > 0) {
				// Tokens are split on commas or spaces. A single token is used as both language
				// and country, so "de" gives ("DE", "DE"). A country of "eu" reuses the language
				// for the country and adds the variant "EURO", so "de,eu" gives ("DE", "DE",
				// "EURO").
				StringTokenizer tok = new StringTokenizer(value, ", ");
				String language = tok.nextToken();
				String country = language;
				if (tok.hasMoreElements())
					country = tok.nextToken();
				if (theChart != null) {
					if (country.equalsIgnoreCase("eu"))
						theChart.setLocale(new Locale(language.toUpperCase(), language.toUpperCase(), "EURO"));
					else
						theChart.setLocale(new Locale(language.toUpperCase(), country.toUpperCase()));
				}
			} else {
				// A blank value clears the locale.
				if (theChart != null) {
					theChart.setLocale(null);
				}
			}

		} else if (name.equals("charttitle") || name.equals("title")) {
			// The title is shown only when the raw value is non-empty, so a value of spaces still
			// turns it on.
			theChart.setTitle(convertLineBreaks(value));
			theChart.setTitleOn(value != null && value.length() > 0);

		} else if (name.equals("legendon")) {
			theChart.setLegendOn(value != null && value.trim().equalsIgnoreCase("true"));

		} else if (name.equals("legendposition")) {
			// right by default
			theChart.setLegendPosition(1);
			if (value != null && value.trim().length() > 0) {
				value = value.toLowerCase();
				if (value.equals("right"))
					theChart.setLegendPosition(1);
				else if (value.equals("top"))
					theChart.setLegendPosition(2);
				else if (value.equals("bottom"))
					theChart.setLegendPosition(3);
				else if (value.equals("left"))
					theChart.setLegendPosition(0);
				else
					System.out.println("Invalid legendPosition: " + value);
			}

		} else if (name.equals("legendcolumns")) {
			// The column count is passed on as parsed. A blank or invalid value leaves the chart
			// unchanged.
			if (value != null && value.trim().length() > 0) {
				try {
					int count = Integer.parseInt(value.trim());
					theChart.setLegendColumns(count);
				} catch (NumberFormatException ex) {
					System.out.println("Invalid legendColumns: " + value);
				}
			}

		} else if (name.equals("legendreverseon")) {
			theChart.setLegendReverseOn(value != null && value.equalsIgnoreCase("true"));

		} else if (name.equals("3dmodeon")) {
			theChart.set3DModeOn(value != null && value.equalsIgnoreCase("true"));

		} else if (name.equals("3ddepth")) {
			// -1 is set first, so a value that is not a number ends up at -1 rather than the
			// previous depth.
			theChart.set3DDepth(-1);
			if (value != null && value.trim().length() > 0) {
				try {
					int depth = Integer.parseInt(value.trim());
					theChart.set3DDepth(depth);
				} catch (NumberFormatException ex) {
					System.out.println("Invalid 3DDepth: " + value);
				}
			}

		} else if (name.equals("foreground")) {
			// Null, blank or unreadable values give black. The three color branches that follow
			// use the same pattern with their own defaults.
			if (value != null && value.trim().length() > 0) {
				Color c = createColor(value);
				if (c != null)
					theChart.setForeground(c);
				else // set the default value
					theChart.setForeground(Color.black);
			} else {// set the default value
				theChart.setForeground(Color.black);
			}

		} else if (name.equals("background")) {
			// The default background is RGB (231, 221, 231).
			if (value != null && value.trim().length() > 0) {
				Color c = createColor(value);
				if (c != null)
					theChart.setBackground(c);
				else // set the default background
					theChart.setBackground(new Color(231,221,231));
			} else {// set the default background
				theChart.setBackground(new Color(231,221,231));
			}
		} else if (name.equals("chartforeground")) {
			if (value != null && value.trim().length() > 0) {
				Color c = createColor(value);
				if (c != null)
					theChart.setChartForeground(c);
				else // set the default value
					theChart.setChartForeground(Color.black);
			} else {// set the default value
				theChart.setChartForeground(Color.black);
			}

		} else if (name.equals("chartbackground")) {
			// The default chart background is white.
			if (value != null && value.trim().length() > 0) {
				Color c = createColor(value);
				if (c != null)
					theChart.setChartBackground(c);
				else // set the default background
					theChart.setChartBackground(Color.white);
			} else {// set the default background
				theChart.setChartBackground(Color.white);
			}

		} else if (name.equals("titlefont")) {
			// Stored under the key "titleFont". The default is Dialog, bold, 14.
			if (value != null && value.trim().length() > 0) {
				theChart.setFont("titleFont",
						createFont(value, "Dialog", Font.BOLD, 14));
			}
			else {// set the default font
				theChart.setFont("titleFont", new Font("Dialog", Font.BOLD, 14));
			}

		} else if (name.equals("font")) {
			if (value != null && value.trim().length() > 0) {
				// Sets the chart's own component font, not a named entry.
				theChart.setFont(createFont(value, "Arial", Font.PLAIN, 11));
			}
			else {// set the default font
				theChart.setFont(new Font("Arial", Font.PLAIN, 11));
			}

		} else if (name.endsWith("font")) {
			// set the named font
			if (value != null && value.trim().length() > 0) {
				theChart.setFont(name, createFont(value, "Arial", Font.PLAIN, 11));
			} else {// use default
				theChart.setFont(name, null);
			}

		} else if (name.equals("graphinsets")) {
			// The order is top, left, bottom, right, and missing sides stay -1: "10,20" gives (10,
			// 20, -1, -1). One bad number prints a message and leaves all insets unchanged.
			if (value != null && value.trim().length() > 0) {
				StringTokenizer tok = new StringTokenizer(value.trim(), ",");
				int top = -1;
				int left = -1;
				int bottom = -1;
				int right = -1;
				try {

					if (tok.hasMoreTokens())
						top = Integer.parseInt(((String)tok.nextElement()).trim());
					if (tok.hasMoreTokens())
						left = Integer.parseInt(((String)tok.nextElement()).trim());
					if (tok.hasMoreTokens())
						bottom = Integer.parseInt(((String)tok.nextElement()).trim());
					if (tok.hasMoreTokens())
						right = Integer.parseInt(((String)tok.nextElement()).trim());
					theChart.setGraphInsets(top, left, bottom, right);
				} catch (NumberFormatException ex) {
					System.out.println("Invalid graphinsets: " + value);
				}
			} else {// set the default insets
				theChart.setGraphInsets(-1, -1, -1, -1);
			}

		} else if (name.equals("gridadjustmenton")) {
			// sides: 2 = top, 1 = right, 3 = bottom, 0 = left
			theChart.setGridAdjustmentOn(2, false);
			theChart.setGridAdjustmentOn(1, false);
			theChart.setGridAdjustmentOn(3, false);
			theChart.setGridAdjustmentOn(0, false);
			if (value != null &&  value.trim().length() > 0) {
				// "true" turns all four sides on. Otherwise the value is a list of side names, and
				// unknown names are skipped: "top,left" sets sides 2 and 0.
				if (value.trim().equalsIgnoreCase("true")) {
					theChart.setGridAdjustmentOn(2, true);
					theChart.setGridAdjustmentOn(1, true);
					theChart.setGridAdjustmentOn(3, true);
					theChart.setGridAdjustmentOn(0, true);
				} else {
					StringTokenizer tok = new StringTokenizer(value, ",");
					while (tok.hasMoreTokens()) {
						String val = tok.nextToken().trim();
						if (val.equalsIgnoreCase("top")) {
							theChart.setGridAdjustmentOn(2, true);
						} else if (val.equalsIgnoreCase("right")) {
							theChart.setGridAdjustmentOn(1, true);
						} else if (val.equalsIgnoreCase("bottom")) {
							theChart.setGridAdjustmentOn(3, true);
						} else if (val.equalsIgnoreCase("left")) {
							theChart.setGridAdjustmentOn(0, true);
						}
					}
				}
			}

		} else if (name.equals("valuelineson")) {
			theChart.setValueLinesOn(value != null && value.trim().equalsIgnoreCase("true"));

		} else if (name.equals("maxvaluelinecount")) {
			// A blank or invalid value resets to -1.
			if (value != null && value.trim().length() > 0) {
				try {
					theChart.setMaxValueLineCount(Integer.parseInt(value.trim()));
				} catch (NumberFormatException ex) {
					System.out.println("Invalid maxValueLineCount: " + value);
					// set a default value
					theChart.setMaxValueLineCount(-1);
				}
			} else {// use default
				theChart.setMaxValueLineCount(-1);
			}

		} else if (name.equals("defaultgridlineson")) {
			if (value != null) {
				// With fewer than three entries only the on/off flag is used. With three or more,
				// entries 1 and 2 become the minimum and maximum: "true,0,100".
				String[] vals = getStringValues(value, ",");
				if (vals.length < 3) {
					theChart.setDefaultGridLinesOn(vals[0] != null && vals[0].trim().equalsIgnoreCase("true"));
				} else if (vals.length >= 3) {
					double min = Double.valueOf(vals[1]).doubleValue();
					double max = Double.valueOf(vals[2]).doubleValue();
					theChart.setDefaultGridLinesOn(vals[0].trim().equalsIgnoreCase("true"), min, max);
				}
			}

		} else if (name.equals("defaultgridlinescolor")) {
			theChart.setDefaultGridLinesColor(null);
			if (value != null && value.trim().length() > 0) {
				Color[] vals = getColorValues(value);
				if (vals != null  && vals.length > 0 && vals[0] != null) {
					theChart.setDefaultGridLinesColor(vals[0]);
				}
			}

		} else if (name.equals("gridlines")) {
			// Cleared first. Entries that are not numbers become 0 in the double array: "10,x,30"
			// gives {10, 0, 30}.
			theChart.setGridLines(null);
			if (value != null) {
				Double[] vals = getDoubleValues(value);
				if (vals != null) {
					double[] values = new double[vals.length];
					for (int i = 0 ; i < vals.length ; i++) {
						if (vals[i] != null)
							values[i] = vals[i].doubleValue();
					}
					theChart.setGridLines(values);
				}
			}

		} else if (name.equals("gridlinescolor")) {
			// Cleared first; only the first color in the list is used.
			theChart.setGridLinesColor(null);
			if (value != null && value.trim().length() > 0) {
				Color[] vals = getColorValues(value);
				if (vals != null  && vals.length > 0 && vals[0] != null)
					theChart.setGridLinesColor(vals[0]);
			}

		} else if (name.equals("gridlinecolors")) {
			// A whole array of colors, one per grid line. Blank clears it.
			if (value != null && value.trim().length() > 0) {
				Color[] vals = getColorValues(value);
				theChart.setGridLineColors(vals);
			} else {
				theChart.setGridLineColors(null);
			}

		} else if (name.equals("valuelinescolor")) {
			// A blank or unreadable value gives light gray.
			if (value != null && value.trim().length() > 0) {
				Color c = ChartDataLoader.createColor(value);
				if (c != null)
					theChart.setValueLinesColor(c);
				else // use default
					theChart.setValueLinesColor(Color.lightGray);
			} else {// set default
				theChart.setValueLinesColor(Color.lightGray);
			}

		} else if (name.startsWith("rangelabelsoff")) {
			int index = 0;
			if (!name.equalsIgnoreCase("rangelabelsoff")) {
				try {
					index = Integer.parseInt(name.substring(
							name.indexOf("_") + 1)) - 1;
				} catch(NumberFormatException ex) {
					System.out.println("Invalid range index: " + name);
				}
			}
			if (value != null && value.trim().length() > 0) {
				// The flag is inverted: "true" turns the labels off, and any other non-blank value
				// turns them on. The index rules are the same as for the other range names.
				theChart.setRangeLabelsOn(index, !value.trim().equalsIgnoreCase("true"));
			}

		} else if (name.equals("sampleaxislabel") || name.equals("rangeaxislabel") ||
				name.startsWith("rangeaxislabel_")) {
			// set the sample or range axis label
			theChart.setLabel(name, convertLineBreaks(value));

		} else if (name.startsWith("rangelabelprefix") || name.startsWith("rangelabelpostfix")) {
			// set the range label prefix/postfix
			theChart.setLabel(name, convertLineBreaks(value));

		} else if (name.equals("samplescrolleron")) {
			theChart.setSampleScrollerOn(value != null && value.trim().equalsIgnoreCase("true"));

		} else if (name.equals("zoomon")) {
			theChart.setZoomOn(value != null && value.trim().equalsIgnoreCase("true"));

		} else if (name.equals("sampleaxisrange")) {
			// set the range value - used if samples are rendered within a range axis
			theChart.setSampleAxisRange(0,100); // default range
			if (value != null && value.trim().length() > 0) {
				Double[] vals = getDoubleValues(value);
				if (vals.length >= 2)
					theChart.setSampleAxisRange(vals[0] != null ? vals[0].doubleValue() : 0, vals[1] != null ? vals[1].doubleValue() : 100);
			}

			//set the visible samples property
		} else if (name.equals("visiblesamples")) {
			if (value != null && value.length() > 0) {
				int visibleMin = 0;
				int visibleMax = -1;
				// The default is 0 to -1. If the second number fails, the first one already read
				// is still used with -1: "3,x" gives (3, -1).
				StringTokenizer tok = new StringTokenizer(value, ",");
				try {

					if (tok.hasMoreTokens())
						visibleMin = Integer.parseInt(((String)tok.nextElement()).trim());
					if (tok.hasMoreTokens())
						visibleMax = Integer.parseInt(((String)tok.nextElement()).trim());
				} catch (NumberFormatException ex) {
					System.out.println("Invalid visibleSamples: " + value);
				}
				theChart.setVisibleSamples(visibleMin, visibleMax);
			}
			else {// use default
				theChart.setVisibleSamples(0, -1);
			}

		} else if (name.startsWith("printasbitmap")) {
			// startsWith, so suffixed forms of this name also set the single flag.
			theChart.setPrintAsBitmap(value != null && value.trim().equalsIgnoreCase("true"));

		} else if (name.equals("floatingonlegendoff")) {
			// The flag is inverted: only "true" turns floating off.
			theChart.setFloatingOnLegendOn(value == null || !value.trim().equalsIgnoreCase("true"));

		} else if (name.startsWith("targetvalueline")) {
			// only allow one targetline with a particular key
			if (targets.containsKey(name)) {
				String val = (String)targets.remove(name);
				theChart.setTargetValueLine(val, 0, null, 0);
			}
			if (value != null && value.length() > 0) {
				// Tokens are label, value, color, align, split by the label delimiter. With ",",
				// "Goal,75,red,value" gives label Goal at 75 in red with align 2. A missing value
				// is 0, and a missing or bad color uses the value line color.
				StringTokenizer tok = new StringTokenizer(value, labelDelimiter);
				String label = null;
				if (tok.hasMoreElements())
					label = convertLineBreaks((String)tok.nextElement());
				double val = 0;
				// find value
				if (tok.hasMoreElements()) {
					try {
						String valStr = (String)tok.nextElement();
						val = new Double(valStr.trim()).doubleValue();
					} catch (NumberFormatException ex) {
						System.out.println("Invalid targetValueLine value: " + value);
					}
				}
				// find color
				Color c = theChart.getValueLinesColor();
				if (tok.hasMoreElements()) {
					c = createColor(((String)tok.nextElement()).trim());
					if (c == null)
						c = theChart.getValueLinesColor();
				}
				// find label alignment: 1 = label, 2 = value, 3 = default
				int align = 3;
				if (tok.hasMoreElements()) {
					String alignStr = ((String)tok.nextElement()).trim();
					if (alignStr.equals("label"))
						align = 1;
					else if (alignStr.equals("value"))
						align = 2;
					else
						align = 3;
				}
				// A value made only of delimiters yields no label, so nothing is drawn or recorded
				// for this name.
				if (label != null) {
					targets.put(name, label);
					theChart.setTargetValueLine(label, val, c, align);
				}
			}

		} else if (name.equals("targetlabelsposition")) {
			if (value != null && value.trim().length() > 0) {
				value = value.toLowerCase();
				// Right or top gives 1, left or bottom gives 0, and any other value gives -1,
				// which hides the labels. The value is lowercased but not trimmed.
				if (value.equals("right") || value.equals("top"))
					theChart.setTargetLabelsPosition(1);
				else if (value.equals("left") || value.equals("bottom"))
					theChart.setTargetLabelsPosition(0);
				else // no labels
					theChart.setTargetLabelsPosition(-1);
			}

		} else if (name.startsWith("label_")) {
			// remove previous label
			if (labelTargets.containsKey(name)) {
				labelTargets.remove(name);
				theChart.setLabel(name, null, 0, 0);
			}
			if (value != null && value.length() > 0) {
				// Tokens are text, x, y, font size, width. A coordinate with a '.' is read as a
				// percentage and one without as pixels: "Hi,10,20" places at pixel (10, 20), and
				// "Hi,0.5,0.25" uses percentages.
				StringTokenizer tok = new StringTokenizer(value, labelDelimiter);
				// find the text
				String label = null;
				if (tok.hasMoreElements())
					label = convertLineBreaks((String)tok.nextElement());
				// find x position
				double xPosPercent = -1;
				int xPosPixels = -1;
				if (tok.hasMoreElements()) {
					try {
						String xStr = (String)tok.nextElement();
						if (xStr.indexOf('.') == -1)
							// pixels
							xPosPixels = (new Integer(xStr.trim())).intValue();
						else
							// percentage
							xPosPercent = new Double(xStr.trim()).doubleValue();
					} catch (NumberFormatException ex) {
						System.out.println("Invalid " + name + " value: " + value);
					}
				}
				// find y position
				double yPosPercent = -1;
				int yPosPixels = -1;
				if (tok.hasMoreElements()) {
					try {
						String yStr = (String)tok.nextElement();
						if (yStr.indexOf('.') == -1)
							// pixels
							yPosPixels = (new Integer(yStr.trim())).intValue();
						else
							// percentage
							yPosPercent = new Double(yStr.trim()).doubleValue();
					} catch (NumberFormatException ex) {
						System.out.println("Invalid " + name + " value: " + value);
					}
				}
				// find font size
				int fontSize = -1;
				if (tok.hasMoreElements()) {
					try {
						String fontStr = (String)tok.nextElement();
						fontSize = (new Integer(fontStr.trim())).intValue();
					} catch (NumberFormatException ex) {
						System.out.println("Invalid " + name + " value: " + value);
					}
				}
				// find width
				int width = -1;
				if (tok.hasMoreElements()) {
					try {
						String widthStr = (String)tok.nextElement();
						width = (new Integer(widthStr.trim())).intValue();
					} catch (NumberFormatException ex) {
						System.out.println("Invalid " + name + " value: " + value);
					}
				}
				// The name is recorded even when the position is unusable. Width and font size are
				// used only when both are given, and x and y must be the same kind; a pixel x with
				// a percentage y prints the message.
				if (label != null) {
					labelTargets.put(name, name);
					if (width > -1 && fontSize > -1) {
						if (xPosPixels != -1 && yPosPixels != -1)
							// set labels with pixel location
							theChart.setLabel(name, label, xPosPixels, yPosPixels, width, fontSize);
						else if (xPosPercent != -1 && yPosPercent != -1)
							// set label with percentage location
							theChart.setLabel(name, label, xPosPercent, yPosPercent, width, fontSize);
						else
							// invalid label syntax
							System.out.println("Invalid " + name + " value: " + value);
					}
					else if (xPosPixels != -1 && yPosPixels != -1)
						// set labels with pixel location
						theChart.setLabel(name, label, xPosPixels, yPosPixels);
					else if (xPosPercent != -1 && yPosPercent != -1)
						// set label with percentage location
						theChart.setLabel(name, label, xPosPercent, yPosPercent);
					else
						// invalid label syntax
						System.out.println("Invalid " + name + " value: " + value);
				}
			}

		} else if (name.startsWith("labelposition_")) {
			if (value != null && value.length() > 0) {
				// "labelposition_3" moves the label named "label_3". The x and y tokens follow the
				// same pixel/percentage rule as label_.
				String labelName = "label" + name.substring(  name.indexOf("_"));
				StringTokenizer tok = new StringTokenizer(value, labelDelimiter);
				// find x position
				double xPosPercent = -1;
				int xPosPixels = -1;
				if (tok.hasMoreElements()) {
					try {
						String xStr = (String)tok.nextElement();
						if (xStr.indexOf('.') == -1)
							// pixels
							xPosPixels = (new Integer(xStr.trim())).intValue();
						else
							// percentage
							xPosPercent = new Double(xStr.trim()).doubleValue();
					} catch (NumberFormatException ex) {
						System.out.println("Invalid " + name + " value: " + value);
					}
				}
				// find y position
				double yPosPercent = -1;
				int yPosPixels = -1;
				if (tok.hasMoreElements()) {
					try {
						String yStr = (String)tok.nextElement();
						if (yStr.indexOf('.') == -1)
							// pixels
							yPosPixels = (new Integer(yStr.trim())).intValue();
						else
							// percentage
							yPosPercent = new Double(yStr.trim()).doubleValue();
					} catch (NumberFormatException ex) {
						System.out.println("Invalid " + name + " value: " + value);
					}
				}
				if (xPosPixels != -1 && yPosPixels != -1)
					// set labels with pixel location
					theChart.setLabelPosition(labelName, xPosPixels, yPosPixels);
				else if (xPosPercent != -1 && yPosPercent != -1)
					// set label with percentage location
					theChart.setLabelPosition(labelName, xPosPercent, yPosPercent);
				else
					// invalid label syntax
					System.out.println("Invalid " + name + " value: " + value);
			}

		} else if (name.startsWith("labelurl_")) {
			// "labelurl_2" maps to "label_2". Any earlier URL is removed from both the table and
			// the chart before a non-empty value is set.
			String labelName = "label" + name.substring(  name.indexOf("_"));
			if (labelUrls.containsKey(labelName)) {
				labelUrls.remove(labelName);
				theChart.setLabelURL(labelName, null);
			}
			if (value != null  && value.length() > 0) {
				labelUrls.put(labelName, value);
				theChart.setLabelURL(labelName, value);
			}

		} else if (name.startsWith("labelurltarget_")) {
			// Stores or removes the target for one label, keyed as "label_N". The "urltarget"
			// default entry is not touched by a non-empty value.
			String labelName = "label" + name.substring(  name.indexOf("_"));
			if (value != null && value.trim().length() > 0) {
				// set the url target
				labelUrlTargets.put(labelName, value);
			} else if (name.equals("labelurltarget")) {
				// reset the url target
				labelUrlTargets.put("urltarget", "_self");
			} else {
				// use the default url target
				labelUrlTargets.remove(labelName);
			}
		} else if (name.equalsIgnoreCase("displayVersion")) {
			// Writes the chart field directly. Only "true" turns it on.
			if (theChart != null)
				theChart.versionDisplayed = (value != null && value.trim().equalsIgnoreCase("true"));

		} else if (name.equals("data")
				|| name.equals("datainterval")
				|| name.equals("automaticrefreshtime")
				|| name.startsWith("urltarget")
				|| name.startsWith("url")
				|| name.equals("singleclickurlon")
				|| name.equals("gridimage")
				|| name.startsWith("legendimage_")
				|| name.startsWith("samplehighlightimage")) {

			// do nothing
			// these are handled outside this method



			// barchart specific parameters
		} else if (chartType.equals("bar") && barChart != null) {
			// Reached only when the type is "bar" and a bar chart is held. Any name not listed
			// here prints "Invalid parameter name".
			if (name.equals("barlabels")) {
				if (value != null && value.length() > 0) {
					String[] labels = getStringValues(convertLineBreaks(value), labelDelimiter);
					barChart.setBarLabels(labels);
				} else {
					barChart.setBarLabels(null);
				}
			} else if (name.equals("barlabelson")) {
				barChart.setBarLabelsOn(value != null && value.equalsIgnoreCase("true"));

			} else if (name.equals("barlabelstyle")) {
				// Prints a notice, then sets the shared sample label style: floating 3,
				// below_and_floating 4, otherwise below 2.
				System.out.println(name + " is deprecated, use sampleLabelStyle");
				if (value != null && value.trim().equalsIgnoreCase("floating")) {
					barChart.setSampleLabelStyle(3);
				} else if (value != null && value.trim().equalsIgnoreCase("below_and_floating")) {
					barChart.setSampleLabelStyle(4);
				} else {
					barChart.setSampleLabelStyle(2);
				}

			} else if (name.equals("barlabelcolors")) {
				Color[] colors = getColorValues(value);
				// Limited to the sample count, unlike samplelabelcolors: extra colors are ignored,
				// and bars without one get null.
				int lngth = barChart.getSampleCount();
				for (int i = 0 ; i < lngth ; i++) {
					if (colors != null && i < colors.length)
						barChart.setBarLabelColor(i, colors[i]);
					else
						barChart.setBarLabelColor(i, null);
				}
			} else if (name.equals("autolabelspacingon")) {
				barChart.setAutoLabelSpacingOn(value != null && value.trim().equalsIgnoreCase("true"));

			} else if (name.equals("multicoloron")) {
				barChart.setMultiColorOn(value != null && value.trim().equalsIgnoreCase("true"));

			} else if (name.equals("multiserieson")) {
				barChart.setMultiSeriesOn(value != null && value.trim().equalsIgnoreCase("true"));

			} else if (name.equals("baroutlineoff")) {
				// The flag is inverted: only "true" turns outlines off.
				barChart.setBarOutlineOn (value == null || !value.trim().equalsIgnoreCase("true"));

			} else if (name.startsWith("baroutlinecolor")) {
				// Cleared first, so an unreadable color leaves no outline color.
				barChart.setBarOutlineColor(null);
				if (value != null)
					barChart.setBarOutlineColor(createColor(value));

			} else if (name.equals("baralignment")) {
				// Horizontal is 0, and vertical (1) is used for every other value.
				if (value != null && value.trim().equalsIgnoreCase("horizontal"))
					barChart.setBarAlignment(0);
				else // use vertical by default
					barChart.setBarAlignment(1);

			} else if (name. equals("bartype")) {
				// Stacked is 1, and every other value gives 0.
				if (value != null && value.trim().equalsIgnoreCase("stacked"))
					barChart.setBarType(1);
				else // use default
					barChart.setBarType(0);

			} else if (name.equals("barwidth")) {
				// A blank or invalid width gives 0.4.
				try {
					if (value != null && value.trim().length() > 0) {
						double bWidth = (new Double(value.trim())).doubleValue();
						barChart.setBarWidth(bWidth);
					}
					else {
						barChart.setBarWidth(0.4);
					}
				} catch (NumberFormatException ex) {
					System.out.println("Invalid barWidth: " + value);

					barChart.setBarWidth(0.4);
				}
			} else {
				System.out.println("Invalid parameter name: " + name);
			}

			// timeline/line specific parameters
		} else if (chartType.equals("line") || chartType.equals("time_line") || chartType.equals("spline")) {
			// Also serves "time_line" and "spline", whose charts setChart does not store in
			// lineChart. Without a line chart, names here are ignored without a message.
			if (lineChart == null)
				return;

			if (name.equals("autolabelspacingon")) {
				lineChart.setAutoLabelSpacingOn(value != null && value.equalsIgnoreCase("true"));

			} else if (name.equals("serieslineoff")) {
				//turn off series line
				if (value != null && value.trim().equalsIgnoreCase("true")) {
					lineChart.setSeriesLineOn(false);
				} else if (value != null && value.trim().length() > 0) {
					lineChart.setSeriesLineOn(true);
					Double[] indicies = getDoubleValues(value);
					int seriesCount =  lineChart.getSeriesCount();
					for (int i = 0 ; i < indicies.length ; i++) {
						if (indicies[i] != null && indicies[i].intValue() >= 0 &&
								indicies[i].intValue() < seriesCount) {

							lineChart.setSeriesLineOn(indicies[i].intValue(), false);
						}
					}
				} else {
					lineChart.setSeriesLineOn(true);
				}

			} else if (name.equals("connectedlineson")) {
				//turn connected lines on/off
				lineChart.setConnectedLinesOn(-1, false);
				if (value != null && value.trim().equalsIgnoreCase("true")) {
					lineChart.setConnectedLinesOn(-1, true);
				} else if (value != null && value.trim().length() > 0) {
					Double[] indicies = getDoubleValues(value);
					int seriesCount =  lineChart.getSeriesCount();
					for (int i = 0 ; i < indicies.length ; i++) {
						if (indicies[i] != null && indicies[i].intValue() >= 0 &&
								indicies[i].intValue() < seriesCount) {

							lineChart.setConnectedLinesOn(indicies[i].intValue(), true);
						}
					}
				}

			} else if (name.equals("linewidth")) {
				// set the line width
				if (value != null && value.trim().length() > 0) {
					Double[] values = getDoubleValues(value);
					// use the same value for all the lines
					if (values.length == 1 && lineChart.getSeriesCount() > 1) {
						if (values[0] != null)
							lineChart.setLineWidth(-1, values[0].intValue());
					} else {
						for (int i = 0 ;  i < values.length ; i++) {
							// entries that are not numbers keep their width
							if (values[i] != null)
								lineChart.setLineWidth(i, values[i].intValue());
						}
					}
				} else { // use default
					// A blank value resets every line to width 2.
					lineChart.setLineWidth(-1, 2);
				}

			} else if (name.equals("linestroke")) {
				if (value != null && value.trim().length() > 0) {
					String[] strokes = getStringValues(value, ",");
					if (strokes == null || strokes.length == 0)
						return;
					// set the line stroke for each series
					for (int i = 0 ; i < strokes.length ; i++) {
						// Each comma-separated entry is one series' dash pattern, with its lengths
						// separated by "|". For example, "4|2,1|1" gives series 0 the pattern
						// {4,2} and series 1 the pattern {1,1}. Unparsable lengths stay 0, and an
						// empty entry leaves that series' line solid.
						String[] vals = getStringValues(strokes[i], "|");
						// One int array per series. A null entry from the split passes null for
						// that series.
						int[] values = (vals != null) ? new int[vals.length] : null;
						for (int j = 0 ;  vals != null && j < vals.length ; j++) {
							try {
								if (vals[j] != null)
									values[j] = Integer.parseInt(vals[j].trim());
							} catch (NumberFormatException ex) {
								System.out.println("Invalid stroke: " +  vals[j]);
							}
						}
						lineChart.setLineStroke(i, values);
					}
				}
			} else if (name.equals("stackedon")) {
				lineChart.setStackedOn(value != null && value.equalsIgnoreCase("true"));

			} else if (name.equals("samplehighlighton")) {
				// Flags repeat in a cycle over the series: "true,false" with three series gives
				// true, false, true. A null value turns highlighting off everywhere.
				boolean[] states = getBooleanValues(value);
				// set state for each series
				int seriesCount =  lineChart.getSeriesCount();
				for (int i = 0 ; i < seriesCount; i++) {
					if (states != null && states.length > 0) {
						lineChart.setSampleHighlightOn(i, states[i % states.length]);
					} else {
						lineChart.setSampleHighlightOn(i, false);
					}
				}
			} else if (name.equals("samplehighlightstyle")) {
				// Styles also repeat in a cycle, and each series keeps its current highlight size.
				// A null value gives circle (0) for all.
				int[] styles = getStyleValues(value);
				int seriesCount =  lineChart.getSeriesCount();
				// set highlight style of each series
				for (int i = 0 ; i < seriesCount ; i++) {
					// get size from previous state
					int size = lineChart.getSampleHighlightSize(i);
					// use circle illustration by default
					int style = 0;
					if (styles != null && styles.length > 0) {
						// use supplied value
						style = styles[i % styles.length];
					}
					lineChart.setSampleHighlightStyle(i, style, size);
				}
			} else if (name.equals("samplehighlightsize")) {
				// Sizes repeat in a cycle and keep each series' current style. A missing or
				// unreadable entry gives 6, and 7.9 truncates to 7.
				int seriesCount =  lineChart.getSeriesCount();
				Double[] vals = getDoubleValues(value);
				// set size of each series
				for (int i = 0 ; i < seriesCount ; i++) {
					// get existing style
					int style = lineChart.getSampleHighlightStyle(i);
					// use 6 if no value is provided
					int size = 6;
					if (vals != null && vals.length > 0 && vals[i % vals.length] != null) {
						// use the provided value
						size = vals[i % vals.length].intValue();
					}
					lineChart.setSampleHighlightStyle(i, style, size);
				}
			} else {
				System.out.println("Invalid parameter name: " + name);
			}

			// pie chart specific parameters
		} else if (chartType.equals("pie") && pieChart != null) {
			if (name.equals("angle")) {
				if (value != null  && value.trim().length() > 0) {
					try {
						// Clamped to 10 through 80: "5" gives 10, "90" gives 80. Blank or invalid
						// gives 20.
						int angle = Math.min(80,Math.max(10, Integer.parseInt(value)));
						pieChart.setAngle(angle);
					} catch (NumberFormatException ex) {
						System.out.println("Invalid angle: " + value);
						// set a default pie chart angle;
						pieChart.setAngle(20);
					}
				} else { // use default
					pieChart.setAngle(20);
				}

			} else if (name.equals("depth")) {
				if (value != null  && value.trim().length() > 0) {
					double depth;
					try {
						// Clamped to 0 through 1, so "1.5" gives 1. Blank or invalid gives 0.4.
						depth = Math.min(1d, Math.max(0d, (new Float(value)).floatValue()));
						pieChart.setDepth((float)depth);
					} catch (NumberFormatException ex) {
						System.out.println("Invalid depth: " + value);
						depth = .4f;
						pieChart.setDepth((float)depth);
					}
				} else { // use default
					pieChart.setDepth(.4f);
				}

			} else if (name.equals("percentlabelson")) {
				pieChart.setPercentLabelsOn(value != null && value.equalsIgnoreCase("true"));

			} else if (name.equals("percentlabelstyle")) {
				// floating by default
				pieChart.setPercentLabelStyle(3);
				if (value != null && value.trim().length() > 0) {
					if (value.trim().equalsIgnoreCase("inside")) {
						pieChart.setPercentLabelStyle(0);
					} else if (value.trim().equalsIgnoreCase("outside")) {
						pieChart.setPercentLabelStyle(1);
					} else if (value.trim().equalsIgnoreCase("pointing")) {
						pieChart.setPercentLabelStyle(5);
					}

				}


			} else if (name.equals("pielabelson")) {
				pieChart.setPieLabelsOn(value != null && value.equalsIgnoreCase("true"));

			} else if (name.startsWith("insidelabelcolor")) {
				// 17 is the length of "insidelabelcolor_", so "insidelabelcolor_2" targets index
				// 2. The plain name keeps -1. Only the first color in the value is used.
				int ind = -1;
				try {
					if (name.length() > 17)
						ind = Integer.parseInt(name.substring(17));
				} catch (NumberFormatException ex) {
					System.out.println("Invalid index in insideLabelColor_N parameter: " + name);
				}
				Color[] colors = getColorValues(value);
				Color c = (colors != null) ? colors[0] : null;
				pieChart.setInsideLabelColor(ind, c);

			} else if (name.startsWith("outsidelabelcolor")) {
				// 18 is the length of "outsidelabelcolor_". Same -1 default and first-color rule.
				int ind = -1;
				try {
					if (name.length() > 18)
						ind = Integer.parseInt(name.substring(18));
				} catch (NumberFormatException ex) {
					System.out.println("Invalid index in outsideLabelColor_N parameter: " + name);
				}
				Color[] colors = getColorValues(value);
				Color c = (colors != null) ? colors[0] : null;
				pieChart.setOutsideLabelColor(ind, c);

			} else if (name.startsWith("pointinglabelcolor")) {
				// The index is read after the 19 characters of "pointinglabelcolor_". The plain
				// name keeps -1.
				int ind = -1;
				try {
					if (name.length() > 18)
						ind = Integer.parseInt(name.substring(19));
				} catch (NumberFormatException ex) {
					System.out.println("Invalid index in pointingLabelColor_N parameter: " + name);
				}
				Color[] colors = getColorValues(value);
				Color c = (colors != null) ? colors[0] : null;
				pieChart.setPointingLabelColor(ind, c);

			} else if (name.equals("percentdecimalcount")) {
				if (value != null  && value.trim().length() > 0) {
					try {
						// A blank or invalid count gives 0 decimals.
						pieChart.setPercentDecimalCount(Integer.parseInt(value));
					} catch (NumberFormatException ex) {
						System.out.println("Invalid percentDecimalCount: " + value);
						// set a default decimal count
						pieChart.setPercentDecimalCount(0);
					}
				} else { // use default
					pieChart.setPercentDecimalCount(0);
				}

			} else if (name.equals("sliceseperatoron")) {
				pieChart.setSliceSeperatorOn(value != null && value.equalsIgnoreCase("true"));

			} else if (name.equals("sliceseperatorcolor")) {
				if (value != null && value.length() > 0) {
					// An unreadable color passes null, the same as a blank value.
					pieChart.setSliceSeperatorColor(createColor(value));
				} else {
					pieChart.setSliceSeperatorColor(null);
				}

			} else if (name.equals("selectionstyle")) {
				// 0 = default, 1 = circle, 2 = detached
				int style = 0;
				// The value is compared exactly as given; anything other than "circle" or
				// "detached" gives 0.
				if (value != null) {
					if (value.equals("circle"))
						style = 1;
					else if (value.equals("detached"))
						style = 2;
				}
				pieChart.setSelectionStyle(style);

			} else if (name.equals("detacheddistance")) {
				// 0.1 is applied first, so an invalid value leaves 0.1. Negative values become 0.
				double distance = .1d;
				pieChart.setDetachedDistance(distance);
				if (value != null &&  value.length() > 0) {
					try {
						distance = (new Double(value)).doubleValue();
						// only allow positive values
						distance = Math.max(0,distance);
						pieChart.setDetachedDistance(distance);
					} catch (NumberFormatException ex) {
						System.out.println("Invalid detachDistance: " + value);
					}
				}

			} else if (name.startsWith("detachedslices")) {
				// The plain name is sample 0, and "detachedslices_2" is sample 2. A suffix that is
				// not a number leaves -1.
				int index = name.equals("detachedslices") ? 0 : -1;
				try {
					if (name.length() > 15)
						index = Integer.parseInt(name.substring(15));
				} catch (NumberFormatException ex) {
					System.out.println("Invalid index in detachedSlices_N parameter: " + name);
				}
				// detach slices from pie
				Double[] slices =  getDoubleValues(value);
				// with one series the values are sample indexes,
				// otherwise they are series indexes for the given sample
				int seriesCount = pieChart.getSeriesCount();
				int sampleCount = pieChart.getSampleCount();
				// With one series the values are sample indexes: every slice is first reattached,
				// then each listed one is detached by the current distance. For example, "1,3"
				// with 5 samples detaches slices 1 and 3.
				if (seriesCount == 1) {
					// set all detached samples off on the first series
					for (int i = 0 ; i < sampleCount ; i++)
						pieChart.setDetachedSlice(0, i, 0);
					if (slices != null) {
						double distance = pieChart.getDetachedDistance();
						for (int i = 0 ; slices != null && i < slices.length ; i++) {
							int detach = (slices[i] != null) ? slices[i].intValue() : sampleCount;
							// Entries at or beyond the count, and entries that are not numbers, are skipped.
							if (detach < sampleCount)
								pieChart.setDetachedSlice(0, detach, distance);
						}
					}
				} else {
					// With several series the values are series indexes within the sample from the
					// name. Only that sample's slices are reset, and a sample index at or beyond
					// the count changes nothing.
					if (index < sampleCount) {
						// set all detached slices off for this sample
						for (int i = 0 ; i < seriesCount ; i++)
							pieChart.setDetachedSlice(i, index, 0);
						if (slices != null) { // set  appropriate detached slices
							double distance = pieChart.getDetachedDistance();
							for (int i = 0 ; slices != null && i < slices.length ; i++) {
								int series = (slices[i] != null) ? slices[i].intValue() : seriesCount;
								if (series < seriesCount)
									pieChart.setDetachedSlice(series, index, distance);
							}
						}
					}
				}

			} else if (name.equals("pierotationon")) {
				pieChart.setPieRotationOn(value != null && value.equalsIgnoreCase("true"));

			}
		}
	}


	/**
	 * The image is registered under its parameter name, then linked by that name as the grid
	 * image, a legend image or a highlight image. A null image unlinks it but does not remove an
	 * earlier registration.
	 */
	protected void setImage(String name, Image image) {
		// register the image with the chart under its parameter name
		if (image != null)
			theChart.addImage(name, image);

		// set the image on the chart object
		if (name.equalsIgnoreCase("gridimage")) {
			// set the background image
			if (image != null)
				theChart.setGridImage("gridimage");
			else
				theChart.setGridImage(null);
		}

		else if (name.startsWith("legendimage_")) {
			try {
				// The legend index is the suffix as written, with no 1-based shift:
				// "legendimage_0" is entry 0.
				int index = Integer.parseInt(name.substring(
						name.indexOf("_") + 1));
				if (image != null) {
					theChart.setLegendImage(index, name);
				} else {
					theChart.setLegendImage(index, null);
				}
			} catch(NumberFormatException ex) {
				System.out.println("Invalid legend index: " + name);
			}
		} else if (name.startsWith("samplehighlightimage")) {
			// handle sampleHighlightImage image names
			// set image for all series and samples
			try {
				// 21 is the length of "samplehighlightimage_". "samplehighlightimage_1" covers all
				// samples of series 1, "samplehighlightimage_1_4" only sample 4 of series 1, and
				// the plain name (-1, -1) covers every series and sample.
				if (name.equals("samplehighlightimage")) {
					lineChart.setSampleHighlightImage(-1, -1, name);
				} else if (name.indexOf('_', 21) == -1) {
					// set sampleHighlightImage with specified series index
					// set image for all samples for the series
					int series = Integer.parseInt(name.substring(21));
					lineChart.setSampleHighlightImage(series, -1, name);
				} else {
					// set sampleHighlightImage with series/sample numbers in name
					int series = Integer.parseInt(name.substring(21,name.indexOf('_', 21)));
					int sample = Integer.parseInt(name.substring(name.indexOf('_', 21) + 1));
					lineChart.setSampleHighlightImage(series, sample, name);
				}
			} catch (NumberFormatException ex) {
				System.out.println("Invalid index in insideLableColor_N parameter: " + name);
			}
		}
	}


	/**
	 * Null gives null. Each comma-separated token is true only if it reads "true" in any case:
	 * "true, no" gives {true, false}.
	 */
	protected boolean[] getBooleanValues (String value) {
		boolean[] states = null;
		if (value != null) {
			StringTokenizer tok = new StringTokenizer(value, ",");
			states = new boolean[tok.countTokens()];
			for (int i = 0; i < states.length; i++)
				states[i] = tok.nextToken().trim().equalsIgnoreCase("true");
		}
		return states;
	}


	/**
	 * Null gives null. Shapes map circle 0-2, square 3-5 and diamond 6-8, in outline, opaque,
	 * filled order. Unknown names print a message and use 0.
	 */
	protected int[] getStyleValues (String value) {
		int[] gStyles = null;
		if (value != null) {
			StringTokenizer tok = new StringTokenizer(value, ",");
			gStyles = new int[tok.countTokens()];
			for (int i = 0 ; i < gStyles.length; i++) {
				String style = tok.nextToken().trim().toLowerCase();
				if (style.equals("circle")) {
					gStyles[i] = 0;
				} else if (style.equals("circle_opaque")) {
					gStyles[i] = 1;
				} else if (style.equals("circle_filled")) {
					gStyles[i] = 2;
				} else if (style.equals("square")) {
					gStyles[i] = 3;
				} else if (style.equals("square_opaque")) {
					gStyles[i] = 4;
				} else if (style.equals("square_filled")) {
					gStyles[i] = 5;
				} else if (style.equals("diamond")) {
					gStyles[i] = 6;
				} else if (style.equals("diamond_opaque")) {
					gStyles[i] = 7;
				} else if (style.equals("diamond_filled")) {
					gStyles[i] = 8;
				} else {
					gStyles[i] = 0;
					System.out.println("Invalid sampleHighlightStyle: " + style);
				}
			}
		}
		return gStyles;
	}



	/**
	* get the labels from a String value using the label delimiter.
	**/
	protected String[] getStringValues (String value) {
		// Splits with whatever delimiter is current, so a labeldelimiter parameter changes how
		// later label lists split.
		return getStringValues(value, labelDelimiter);
	}


	/**
	* get the labels from a String value using the given delimiter.
	**/
	protected String[] getStringValues (String value, String delimiter) {
		String[] labels = Chart.getStringValues(value, delimiter);
		return labels;
	}



	/**
	* get the colors from a comma separated String value.
	**/
	protected Color[] getColorValues (String value) {
		// Entries that are null after the split, or unreadable as colors, stay null in the result,
		// keeping positions aligned with the list.
		Color[] colors = null;
		String[] elements = Chart.getStringValues(value, ",");
		if (elements != null) {
			colors = new Color[elements.length];
			for (int i = 0 ; i < colors.length ; i++) {
				if (elements[i] != null)
					colors[i] = createColor(elements[i].trim());
			}
		}
		return colors;
	}


	/**
	 * AWT's BOLD (1) plus ITALIC (2) gives 3 for either word order. Any other word is plain.
	 */
	static int parseFontStyle(String style) {
		style = style.toLowerCase().trim();
		if (style.equals("bold")) {
			return Font.BOLD;
		} else if (style.equals("italic")) {
			return Font.ITALIC;
		} else if (style.equals("bolditalic") || style.equals("italicbold")) {
			return Font.BOLD + Font.ITALIC;
		} else { // plain is default
			return Font.PLAIN;
		}
	}


	public Font createFont (String val, String defaultFamily, int defaultStyle,
			int defaultSize) {
		// Fields are family, style, size, and missing fields keep the defaults: "Verdana,bold,10"
		// gives Verdana, bold, 10. The family is used untrimmed, and a size that is not a number
		// gives 12, not the default size.
		StringTokenizer tok = new StringTokenizer(val, ",");
		String family = defaultFamily;
		int style = defaultStyle;
		// A negative default size becomes 0.
		int size = Math.max(0, defaultSize);
		if (tok.hasMoreTokens())
			family = tok.nextToken();
		if (tok.hasMoreTokens())
			style = parseFontStyle(tok.nextToken());
		if (tok.hasMoreTokens()) {
			try {
				size = Integer.parseInt(tok.nextToken().trim());
			} catch (NumberFormatException ex) {
				size = 12;
			}
		}
		return new Font(family, style, size);
	}


	public static Color createColor(String val) {
		if (val == null || val.length() == 0)
			return null;
		// Any comma selects the RGB form, split on commas and spaces, so "255, 0, 0" works. Too
		// few parts, non-numbers or parts outside 0 to 255 make the constructor or parser throw,
		// which is caught and returns null.
		if (val.indexOf(",") >= 0) {
			StringTokenizer tok = new StringTokenizer(val, ", ");
			try {
				return new Color(Integer.parseInt(tok.nextToken()),
						Integer.parseInt(tok.nextToken()),
						Integer.parseInt(tok.nextToken()));
			} catch (Exception ex) {
				System.out.println("Invalid RGB color: " + val);
				return null;
			}
		} else if (val.startsWith("#")) {
			// Reads exactly six hex digits after '#': "#FF8000" gives (255, 128, 0). A shorter
			// string throws inside substring and returns null.
			try {
				return new Color(Integer.parseInt(val.substring(1,3),16),
						Integer.parseInt(val.substring(3,5),16),
						Integer.parseInt(val.substring(5,7),16));
			} catch (Exception ex) {
				System.out.println("Invalid hex color: " + val);
				return null;
			}
		} else {
			// Names are matched in any case. The value "x" returns null without a message, while
			// every other unknown name prints one.
			val = val.toLowerCase();
			if (val.equals("black"))
				return Color.black;
			else if (val.equals("blue"))
				return Color.blue;
			else if (val.equals("cyan"))
				return Color.cyan;
			else if (val.equals("darkgray"))
				return Color.darkGray;
			else if (val.equals("gray"))
				return Color.gray;
			else if (val.equals("green"))
				return Color.green;
			else if (val.equals("lightgray"))
				return Color.lightGray;
			else if (val.equals("magenta"))
				return Color.magenta;
			else if (val.equals("orange"))
				return Color.orange;
			else if (val.equals("pink"))
				return Color.pink;
			else if (val.equals("red"))
				return Color.red;
			else if (val.equals("white"))
				return Color.white;
			else if (val.equals("yellow"))
				return Color.yellow;
			else if (!val.equals("x"))  // no default
				System.out.println("Invalid color name: " + val);
		}
		return null;
	}


	/*
	 * Convert all occurrences of "\n" in the parameter value to line breaks
	 * and "\\uXXXX" sequences to the matching characters.
	 */
	protected static String convertLineBreaks(String value)  {
		// Null stays null. The output can never be longer than the input, because each step writes
		// exactly one char, so the buffer sized to the input always suffices.
		if (value == null) {
			return null;
		}
		char[] vltrs = value.toCharArray();
		char[] newVltrs = new char[vltrs.length];
		int newIndex = 0;
		for (int i = 0  ; i < vltrs.length ; i++) {
			// A literal backslash followed by 'n' (two characters) becomes one newline character.
			if (i < vltrs.length - 1 && vltrs[i] == '\\' && vltrs[i + 1] == 'n') {
				newVltrs[newIndex++] = '\n';
				i++;
			} else if (  i < vltrs.length - 5 && vltrs[i] == '\\' && vltrs[i + 1] == 'u') {
				try {
					String hex = value.substring(i + 2, i + 6);
					newVltrs[newIndex++] = (char)Integer.parseInt(hex, 16);
					i = i + 5;
				} catch (NumberFormatException e) {
					newVltrs[newIndex++] = vltrs[i];
				}
			} else {
				newVltrs[newIndex++] = vltrs[i];
			}
		}
		String newValue = new String(newVltrs, 0, newIndex);
		return newValue;
	}


	/**
	* get the numbers from a comma separated String value; elements
	* that are not numbers are left null.
	**/
	protected static Double[] getDoubleValues (String value) {
		// Each comma-separated entry becomes a Double, and entries that are not numbers stay null,
		// so indexes line up with the list: "1, x,3.5" gives {1.0, null, 3.5}. The Double
		// constructor ignores surrounding whitespace.
		Double[] vals = null;
		String[] elements = Chart.getStringValues(value, ",");
		if (elements != null) {
			vals = new Double[elements.length];
			for (int i = 0 ; i < elements.length ; i++) {
				if (elements[i] != null)
					try {
						vals[i] = new Double(elements[i]);
					} catch (NumberFormatException ex) {
						// ignore
					}
			}
		}
		return vals;
	}
}

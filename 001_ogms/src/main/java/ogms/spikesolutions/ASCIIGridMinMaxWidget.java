/*
 * Swing tool that reads an ASCII grid file: header keywords such as ncols, cellsize and
 * NODATA_value, followed by rows of numbers. It can write a filtered copy of the grid or total a
 * volume against a reference height. Choosing a file calls peek, which fills the header fields
 * shared by the whole object. The two Process buttons are enabled only after that, because process
 * and processVol depend on NODATA_value and cellsize from peek. process streams the grid into a
 * new file ending in .out.asc, and processVol streams it again to sum a volume for a dialog.
 */
package ogms.spikesolutions;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

public class ASCIIGridMinMaxWidget {
	/**
	 * Path of the chosen grid; null until a file is approved, and both processing methods do
	 * nothing while it is null.
	 */
	private String asciiFile = null;
	/**
	 * -1 means not yet read; the column and row counts are only shown in the load dialog, and the
	 * processing loops do not use them.
	 */
	private int ncols = -1;
	private int nrows = -1;
	/**
	 * NaN until read; after peek this holds the lower-left corner, even when the header gave a
	 * centre.
	 */
	private double xllcorner = Double.NaN;
	private double yllcorner = Double.NaN;
	/**
	 * Side length of a square cell; processVol squares it for the cell area, so the unread default
	 * -1 would square to an area of 1.
	 */
	private double cellsize = -1;
	/**
	 * Cells equal to this marker are copied unchanged by process and skipped by processVol; peek
	 * resets it before each header read.
	 */
	private double NODATA_value = -9999;
	
	private JFrame window = new JFrame();
	private JButton process, processVol;
	/**
	 * Plain text holding the threshold for process; it is parsed only when Process is clicked, so
	 * non-numeric text throws and is only printed.
	 */
	private JTextField valueSpinner;
	private JTextField volVal;
	/**
	 * below, above and equalTo share one button group for process; aboveVol and belowVol share a
	 * second group for processVol.
	 */
	private JRadioButton below, above, equalTo, belowVol, aboveVol;


	public static void main(String[] args) {
			new ASCIIGridMinMaxWidget();
	
	}
	
	/**
	 * Builds and shows the window; the processing buttons start disabled and are enabled only
	 * after a file has been chosen.
	 */
	public ASCIIGridMinMaxWidget(){

			window.setTitle("ASCII Grid Widget");
			window.setBounds(0, 0, 675, 350);
			window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
			JToolBar jtb = new JToolBar();
			JButton load = new JButton("Select Input ASCII File");
			load.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
							System.out.println("Load");
							JFileChooser chooser = new JFileChooser();
							FileNameExtensionFilter filter = new FileNameExtensionFilter("ASCII Grid file (*.asc)", "asc");
							chooser.setFileFilter(filter);
							chooser.setDialogTitle("Choose ASCII Grid File");
							chooser.setCurrentDirectory(new File("."));
							// Only an approved choice goes on; cancelling keeps the previous file
							// and button state.
							int returnVal = chooser.showOpenDialog(null);
							if(returnVal == JFileChooser.APPROVE_OPTION) {
									asciiFile = chooser.getSelectedFile().getPath();

									// peek must run before the message is built so the dialog
									// shows the new file's header values.
									peek();
									String nl = System.getProperty("line.separator");
									StringBuffer message = new StringBuffer();
									message.append("Num Columns: " + ncols + nl);
									message.append("Num Rows: " + nrows + nl);
									message.append("XLL Corner: " + xllcorner + nl);
									message.append("YLL Corner: " + yllcorner + nl);
									message.append("Cellsize: " + cellsize + nl); 
									message.append("NO DATA Value: " + NODATA_value); 
									JOptionPane.showMessageDialog(window, message.toString(), "ASCII Input File", 
																	JOptionPane.INFORMATION_MESSAGE);
									// Enabling here, after peek, stops either Process button from
									// running before the header fields are set.
									process.setEnabled(true);
									processVol.setEnabled(true);
							}
					}						
			});
			jtb.add(load);
			

			JPanel toptop = new JPanel(new GridLayout(2,1));
			JPanel topA = new JPanel(new FlowLayout(FlowLayout.LEFT));
			topA.setBorder(new TitledBorder("Export Data Where Input Value...")); 
			below = new JRadioButton("Below or equal to", true);
			above = new JRadioButton("Above or equal to");
			equalTo = new JRadioButton("Exactly equal to");
			ButtonGroup bg = new ButtonGroup();
			bg.add(below);
			bg.add(above);
			bg.add(equalTo);
			
			topA.add(below);
			topA.add(above);
			topA.add(equalTo);
			
			valueSpinner = new JTextField("0");
			valueSpinner.setMinimumSize(new Dimension(100, 24));
			valueSpinner.setPreferredSize(new Dimension(100, 24));
	       	topA.add(valueSpinner);
	       	topA.add(new JLabel("m  "));	
	       	
			process = new JButton("Process");
			process.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
							System.out.println("Process...");
							process();
					}						
			});
			process.setEnabled(false);
			topA.add(process);
			
			toptop.add(topA);
			
			JPanel topB = new JPanel(new FlowLayout(FlowLayout.LEFT));
			topB.setBorder(new TitledBorder("Calculate volume..."));
			
			aboveVol = new JRadioButton("Below or equal to", true);
			belowVol = new JRadioButton("Above or equal to");
			
			ButtonGroup bg2 = new ButtonGroup();
			bg2.add(aboveVol);
			bg2.add(belowVol);
			
			topB.add(aboveVol);
			topB.add(belowVol);
			
			volVal = new JTextField("0");
			volVal.setMinimumSize(new Dimension(100, 24));
			volVal.setPreferredSize(new Dimension(100, 24));
	       	topB.add(volVal);
	       	topB.add(new JLabel("m  "));
	       	
	       	processVol = new JButton("Process");
			processVol.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
							System.out.println("Process...");
							processVol();
					}						
			});
			processVol.setEnabled(false);
			topB.add(processVol);
	       	
	       	
			toptop.add(topB);
			
			// A JFrame's default content pane is a JPanel with BorderLayout, which lets the
			// toolbar go north and the two panels go in the centre.
			JPanel main = (JPanel) window.getContentPane();
			main.add(jtb, BorderLayout.NORTH);
			main.add(toptop, BorderLayout.CENTER);
			window.setVisible(true);
	}
	
	
	/**
	 * Copies the grid to asciiFile plus ".out.asc". Header lines are kept, and each data cell
	 * either keeps its value or is replaced with NODATA_value, according to the selected
	 * comparison against the threshold.
	 */
	private void process(){
			if(asciiFile != null){
					BufferedReader in = null;
					BufferedWriter out = null;
					try {
							double volume = 0;
							// Parsing before the files are opened means bad threshold text throws
							// before any output file is created.
							double inputValue = Double.parseDouble(valueSpinner.getText());
							System.out.println("Input value is " + inputValue);
							
							FileReader filer = new FileReader(asciiFile);
							BufferedReader buffr = new BufferedReader(filer);
							
							in = buffr;
							// Any existing file with this name is overwritten.
							FileWriter filew = new FileWriter(asciiFile + ".out.asc");
							BufferedWriter buffw = new BufferedWriter(filew);
							out = buffw;


							// read in the file line by line
							String line = "";
							while((line = buffr.readLine()) != null){
									// copy header lines, filter grid data lines
									String lineU = line.toUpperCase();
									String nl = System.getProperty("line.separator");
									
									// Header keywords are matched as case-insensitive prefixes and
									// copied verbatim.
									if(lineU.startsWith("NCOLS") || lineU.startsWith("NROWS") || lineU.startsWith("XLLCORNER") || lineU.startsWith("YLLCORNER") || lineU.startsWith("XLLCENTER") || lineU.startsWith("YLLCENTER") || lineU.startsWith("CELLSIZE")){
											buffw.write(line + nl);
									} 
									else if(lineU.startsWith("NODATA_VALUE")){
											// The NODATA header is rewritten from peek's parsed
											// double, so "-9999" comes out as "NODATA_value
											// -9999.0".
											buffw.write("NODATA_value " + NODATA_value + nl);
									} 
									else
									{
											// grid data line
											String[] vals = line.split("\\s+");
											if(vals.length > 0){
													String val;
													double valD;
													// Writes one space before every value except the
													// first, so the output uses single spaces whatever
													// the input spacing.
													boolean firstValueWritten = false;
													for(String s : vals){
															if(s.isEmpty()) continue;
															val =  s;
															if(firstValueWritten){
																	buffw.write(" ");
															}
															// Any non-numeric token throws here and ends the
															// run, leaving a partly written output file and no
															// dialog.
															valD = Double.parseDouble(val);
															// Exact double equality, so "-9999" and "-9999.0"
															// both match a NODATA_value of -9999.
															if(valD == NODATA_value){
																	// keep nodata cells
																	buffw.write(NODATA_value + "");
																	if(!firstValueWritten) firstValueWritten = true;
															} else {
																	// Example with threshold 10 and "Below or equal to":
																	// 7 is written as "7.0" and 12 as "-9999.0". Kept
																	// values pass through Double, so whole numbers gain
																	// ".0".
																	if(below.isSelected()){
																			if(valD <= inputValue){
																					buffw.write(valD + "");
																			} else {
																					buffw.write(NODATA_value + "");
																			}
																		
																	} else if(above.isSelected()){
																			if(valD >= inputValue){
																					buffw.write(valD + "");
																			} else {
																					buffw.write(NODATA_value + "");
																			}
																	} else if(equalTo.isSelected()){
																			if(valD == inputValue){
																					buffw.write(valD + "");
																			} else {
																					buffw.write(NODATA_value + "");
																			}
																	}
																	if(!firstValueWritten) firstValueWritten = true;
															}
														}
														// A newline follows every non-header line, even one
														// made only of empty tokens, so the output has as
														// many rows as the input.
														buffw.write(nl);
											}
									}
							}
							// On success both streams are closed here. The finally block closes
							// them again, which does nothing to streams that are already closed.
							buffr.close();
							filer.close();
							buffw.flush();
							filew.flush();
							buffw.close();
							filew.close();
							JOptionPane.showMessageDialog(window, "Process completed", "Done", JOptionPane.INFORMATION_MESSAGE);
								
					
							
					} catch (Exception e){
							e.printStackTrace();
					} finally {
							// Releases the file handles when an exception skipped the explicit
							// closes above.
							closeQuietly(in);
							closeQuietly(out);
					}
			}
	}
	
	
	// minimal parsing to read in xll/y, cellsize, nrows/cols and nodata value
	// basically keep reading until hit non-match
	private void peek(){
			// Only NODATA_value is reset, so a file without that header gets -9999 rather than the
			// last file's marker; the other fields keep earlier values if the header lacks them.
			NODATA_value = -9999;
			if(asciiFile != null){
					try {
							FileReader filer = new FileReader(asciiFile);
							BufferedReader buffr = new BufferedReader(filer);
							boolean needsCornering = false;
							boolean endROI = false;
							while(true){
									if(endROI) break;
									String line = buffr.readLine();
									if(line == null) break;
									String[] vals = line.split("\\s+");
									// Lines with fewer than two tokens are passed over without
									// ending the scan.
									if(vals.length > 1){
											String firstVal = vals[0];
											String secondVal = vals[1];
											System.out.println(firstVal + " >> " + secondVal);
											if(firstVal.equalsIgnoreCase("ncols")){
													ncols = Integer.parseInt(secondVal);
											} else if(firstVal.equalsIgnoreCase("nrows")){
													nrows = Integer.parseInt(secondVal);												
											} else if(firstVal.equalsIgnoreCase("xllcorner")){
													xllcorner = Double.parseDouble(secondVal);						
											} else if(firstVal.equalsIgnoreCase("xllcenter")){
													xllcorner = Double.parseDouble(secondVal);						
													needsCornering = true;
											} else if(firstVal.equalsIgnoreCase("yllcorner")){
													yllcorner = Double.parseDouble(secondVal);						
											} else if(firstVal.equalsIgnoreCase("yllcenter")){
													yllcorner = Double.parseDouble(secondVal);						
													needsCornering = true;
											} else if(firstVal.equalsIgnoreCase("cellsize")){
													cellsize = Double.parseDouble(secondVal);						
											} else if(firstVal.equalsIgnoreCase("NODATA_value")){
													NODATA_value = Double.parseDouble(secondVal);						
											} else {
													// The first line whose leading token is not a known
													// keyword is taken as grid data, so only the leading
													// header block is read.
													endROI = true;
											}
									}
									
							}
							buffr.close();
							filer.close();
							
							// Shifting after the loop works whether cellsize comes before or after
							// the centre lines. Example: xllcenter 100.5 with cellsize 1 gives
							// xllcorner 100.0.
							if(needsCornering){
								xllcorner -= (cellsize / 2d);
								yllcorner -= (cellsize / 2d);
							}
					} catch (Exception e){
							// Errors are only printed, and fields keep whatever was parsed before
							// the failure.
							e.printStackTrace();
					}
			}
			
	}
	
	/**
	 * Sums cellsize squared times the height difference over every non-NODATA cell on the selected
	 * side of the threshold, then shows the total in a dialog.
	 */
	private void processVol() {
		if(asciiFile != null){
				BufferedReader in = null;
				try {
						double volume = 0;
						double inputValue = Double.parseDouble(volVal.getText());
						System.out.println("Input value is " + inputValue);
						
						FileReader filer = new FileReader(asciiFile);
						BufferedReader buffr = new BufferedReader(filer);
						in = buffr;
						String line = "";
						while((line = buffr.readLine()) != null){
								String lineU = line.toUpperCase();
								
								// The NODATA header is skipped here as well, because the marker
								// already came from peek.
								if(lineU.startsWith("NCOLS") || lineU.startsWith("NROWS") || lineU.startsWith("XLLCORNER") || lineU.startsWith("YLLCORNER") || lineU.startsWith("XLLCENTER") || lineU.startsWith("YLLCENTER") || lineU.startsWith("CELLSIZE") || lineU.startsWith("NODATA_VALUE")){
										// header lines are skipped
								} 
								else
								{
										// grid data line
										String[] vals = line.split("\\s+");
										if(vals.length > 0){
												String val;
												double valD;
												for(String s : vals){
														if(s.isEmpty()) continue;
														val =  s;
														valD = Double.parseDouble(val);
														// NODATA cells add nothing to the volume.
														if(valD == NODATA_value){
																// skip cell
														} else {
																
																double cellVolume;
																// aboveVol is the "Below or equal to" option
																if(aboveVol.isSelected()){
																		if(valD <= inputValue){
																			
																			// Example: cellsize 2, threshold 10 and a cell value
																			// of 7 add 2*2*3 = 12 to the volume.
																			double deltaZ = inputValue - valD;
																			cellVolume = (cellsize * cellsize) * deltaZ;
																			volume += cellVolume;
																		}
																	
																} else if(belowVol.isSelected()){
																	
																		// Example: cellsize 2, threshold 10 and a cell value
																		// of 13 add 2*2*3 = 12.
																		if(valD >= inputValue){
																				
																				double deltaZ = valD - inputValue;
																				cellVolume = (cellsize * cellsize) * deltaZ;
																				volume += cellVolume;
																				
																		}
																} 
																
														}
												}
										}
								}
						}
						buffr.close();
						filer.close();
						// Shows 0 when no cell is on the chosen side of the threshold.
						JOptionPane.showMessageDialog(window, "Volume: " + volume + "m^3", "Done", JOptionPane.INFORMATION_MESSAGE);
							
	
						
				} catch (Exception e){
						e.printStackTrace();
				} finally {
						closeQuietly(in);
				}
		}
	}
	
	/**
	 * Closes a possibly null stream and prints any close error instead of throwing it, so a
	 * finally block can call it after a failure.
	 */
	private static void closeQuietly(Closeable c){
			if(c == null) return;
			try {
					c.close();
			} catch (Exception e){
					e.printStackTrace();
			}
	}
}

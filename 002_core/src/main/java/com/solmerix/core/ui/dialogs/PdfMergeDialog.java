/*
 * Dialog that inserts the pages of a source PDF into a target PDF after a chosen page, writing a
 * new merged file and then opening it. The text fields and page combo are package-visible so the
 * browse listeners can fill them and mergePdfs can read them back. Both browse buttons share
 * browseFile. OK and Cancel only hide the dialog, while the title-bar close disposes it.
 */
package com.solmerix.core.ui.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import com.solmerix.core.borehole2.BoreholeReports;
import com.solmerix.core.ui.fileimport.FileLauncher;
import com.solmerix.core.ui.appstart.AppConfig;

public final class PdfMergeDialog extends JDialog{

	/**
	 * Written by BrowseSourceListener and BrowseTargetListener; mergePdfs reads whatever text they
	 * hold, typed or chosen.
	 */
	JTextField sourceField = null;
	JTextField targetField = null;
	
	/**
	 * Raw combo holding Integer page numbers, filled by BrowseTargetListener from 0 to the
	 * target's page count and empty until then.
	 */
	JComboBox pageCombo = null;
	
	public PdfMergeDialog(JFrame frame){

		super(frame);
		
		setTitle("PDF Tool");
		setSize(600,350);
		setLocationRelativeTo(frame);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		// Get empty Panel
		JPanel floater = new JPanel();
		floater.setBorder(new EmptyBorder(5, 5, 5, 5));
		    
		// Default Details
		JLabel labelku = new JLabel("<html><b>This tool lets you insert the pages of one PDF into another.<br/><br/>" +
									"For example, you can use it to insert a PDF log document created using Pebble Geo into<br/>" +
									"an existing PDF report, at a specific page.<br/><br/>" +
									"This tool will create a new, merged PDF file. It will not modify the existing PDFs.<br/><br/></b></html>");
		floater.add(labelku, BorderLayout.CENTER);
		// The dialog uses BorderLayout: the explanation goes north, the two chooser rows in the
		// centre and the buttons south.
		add(floater, BorderLayout.NORTH);

		// Source and target options
		JPanel basePanel = new JPanel(new GridLayout(2,1));
		add(basePanel, BorderLayout.CENTER);
		
		JPanel sourcePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		sourcePanel.setBorder(new TitledBorder("Choose source PDF (e.g. Pebble Geo log PDF)"));
		sourceField = new JTextField();
		// The source is prefilled with the path from AppConfig.getStatusMessage, but only when it
		// is non-null and names an existing file.
		String sourcePDF= AppConfig.getStatusMessage();
		if(sourcePDF != null){
			File sourcePDFFile = new File(sourcePDF);
			if(sourcePDFFile.exists()){
				sourceField.setText(sourcePDF);
			}
		}
		sourceField.setPreferredSize(new Dimension(300,24));
		sourcePanel.add(sourceField);
		
		JButton sourceButt = new JButton("Browse");
		sourceButt.setToolTipText("Choose a PDF file");
		sourcePanel.add(sourceButt);
		sourceButt.addActionListener(new BrowseSourceListener(this));
		
		JPanel targetPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		targetPanel.setBorder(new TitledBorder("Choose target PDF (e.g. main report PDF)"));
		targetField = new JTextField();
		targetField.setPreferredSize(new Dimension(300,24));
		targetPanel.add(targetField);
		
		JButton targetButt = new JButton("Browse");
		targetButt.setToolTipText("Choose a PDF file");
		targetPanel.add(targetButt);
		targetButt.addActionListener(new BrowseTargetListener(this));
		
		JLabel pageLabel = new JLabel("Insert after page:");
		targetPanel.add(pageLabel);
		
		pageCombo = new JComboBox();
		pageCombo.setToolTipText("Page numbers will appear when you choose a target file.");
		targetPanel.add(pageCombo);
		
		basePanel.add(sourcePanel);
		basePanel.add(targetPanel);
		
		JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		
		JButton okButton = new JButton("OK");
		btnPanel.add(okButton);
		okButton.addActionListener(new MergeOkListener(this));
		JButton cancelButton = new JButton("Cancel");
		btnPanel.add(cancelButton);
		cancelButton.addActionListener(new MergeCancelListener(this));

		add(btnPanel, BorderLayout.SOUTH);
		
	}
	
	protected final void mergePdfs(){

		String targetFile =  targetField.getText();

		// The suffix is appended to the whole target name, so report.pdf becomes
		// report.pdf_MERGED_.pdf beside it.
		String outPdf = targetFile + "_MERGED_.pdf";
		
		try{
			// The selected Integer is unboxed to the page to insert after, where 0 means the start
			// of the file. With no page offered (a typed target), 0 is used, as after browsing.
			Object page = pageCombo.getSelectedItem();
			BoreholeReports.insertPdfPages(sourceField.getText(), targetField.getText(), outPdf, page == null ? 0 : (int)page);
			
		}
		catch (IOException e1){
			// The method returns before launching, so no output is opened; MergeOkListener still
			// hides the dialog afterwards.
			e1.printStackTrace();
			JOptionPane.showMessageDialog(this, "The PDF files could not be merged:\n" + e1.getMessage(),
					"Merge Failed", JOptionPane.ERROR_MESSAGE);
			return;
		}

		File outputPdf = new File(outPdf);
		// Reached only after insertPdfPages returns normally.
		FileLauncher.openFile(outputPdf);
	}
	
	/**
	 * Shows a PDF-filtered open dialog and returns the chosen path, or an empty string when the
	 * user cancels or closes the chooser.
	 */
	protected final String browseFile(){

		JFileChooser chooser = new JFileChooser(); 
		FileNameExtensionFilter filter = new FileNameExtensionFilter("PDF File (*.pdf)", "pdf");	
		
		chooser.setFileFilter(filter);
		chooser.setDialogTitle("Select a PDF file");
		
		// Starts in the data folder held by AppConfig when the check on getDataFolder(true)
		// passes.
		if (AppConfig.getDataFolder(true) != ""){
			chooser.setCurrentDirectory(new File(AppConfig.getDataFolder(false)));
		}
		
		// Open chooser and choose a location
		int result = chooser.showOpenDialog(this);
		if(result == JFileChooser.APPROVE_OPTION){
			String filePath = chooser.getSelectedFile().getPath();
			// Records the chosen file's path through AppConfig.setDataFolder, which the next
			// browse reads back as its start location.
			AppConfig.setDataFolder(filePath);
			return filePath;
		}
		else{
			return "";
		}
	}
}

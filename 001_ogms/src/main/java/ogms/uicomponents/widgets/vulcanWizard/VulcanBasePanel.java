/*
 * Runs a four-step import wizard whose centre form is swapped between slots by Back, Next and
 * Finish, while a FileChooserModel it observes pushes results back through update(). Each
 * notification is dispatched by its type: a FilesMap is cached and refreshes the forms and the
 * Next button, messages and error lists open dialogs, sample output goes to the field-selection
 * form or builds the last slot, and progress values drive the bar. Slots 1 and 2 are built only
 * when Next is pressed, and slot 3 only when a SampleOutputList arrives. Finish hands control to
 * the slot-3 form.
 */
package ogms.uicomponents.widgets.vulcanWizard;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import uk.ac.draviren.squirrel.api.io.vulcan.FieldErrorMessages;
import uk.ac.draviren.squirrel.api.io.vulcan.FileChooserModel;
import uk.ac.draviren.squirrel.api.io.vulcan.FilesMap;
import uk.ac.draviren.squirrel.api.io.vulcan.Message;
import uk.ac.draviren.squirrel.api.io.vulcan.ProgressValue;
import uk.ac.draviren.squirrel.api.io.vulcan.SampleOutputFile;
import uk.ac.draviren.squirrel.api.io.vulcan.SampleOutputList;
import uk.ac.draviren.squirrel.api.io.vulcan.ScrollMessage;
import uk.ac.draviren.squirrel.api.io.vulcan.SuccesfulMessage;

public class VulcanBasePanel extends JPanel implements Observer{
	
	/**
	 * Shared with every form this panel creates, and observed by this panel, so all steps read and
	 * write one model.
	 */
	private FileChooserModel model;
	/**
	 * Latest map pushed by the model; null until the first FilesMap notification, which is why
	 * enableBtnNext tests for null.
	 */
	private FilesMap filesMap;
	/**
	 * Slot of the form now in the centre; only changePanel assigns it.
	 */
	private int index ;
	/**
	 * Slot 0 is filled at construction; the other slots stay null until clickedNext or
	 * sendAllOutputSample fills them.
	 */
	private PanelUpdate[] forms;
	private JButton btnNext;
	private JButton btnBack;
	private JButton btnFinish;
	private JPanel progressBarPanel;
	private JProgressBar progressBar;
	/**
	 * Set by every progress update and cleared by the hide thread, so the bar is hidden after the
	 * delay only if no newer update arrived in between.
	 */
	private Boolean progressBarUsed ;
	private JPanel ButtonPanel;
    
	
	/**
	 * Create the panel.
	 */
	public VulcanBasePanel() {
		setName("Omnihole Importer Wizard v.1.2.2");
		model= new FileChooserModel(); 
		index=0;
		// Slots hold, in order, the file chooser, delimiter conversion, field selection and
		// finalize forms.
		forms= new PanelUpdate[4];
		
		setBounds(100, 100, 450, 300);
		setBorder(new EmptyBorder(5, 5, 5, 5));
		setLayout(new BorderLayout(0, 0));
		
		
		//the first Panel of the Wizard (Fileselection)
		forms[0] = new FileChooserPanel(model);	
		add(forms[0], BorderLayout.CENTER);
		
		JPanel panel = new JPanel();
		add(panel, BorderLayout.SOUTH);
		panel.setLayout(new BorderLayout(0, 0));
		progressBarPanel = new JPanel();
		panel.add(progressBarPanel,BorderLayout.CENTER);
		
		progressBarUsed = false;
		// The 0 to 100 range matches the percentages passed to setValue; the bar stays hidden
		// until the first progress update.
		progressBar = new JProgressBar(0, 100);
		progressBar.setVisible(false);
		progressBarPanel.setLayout(new BoxLayout(progressBarPanel, BoxLayout.X_AXIS));
		progressBarPanel.add(progressBar);
		ButtonPanel = new JPanel();
		// The cast holds because a new JPanel uses a FlowLayout by default.
		FlowLayout flowLayout_2 = (FlowLayout) ButtonPanel.getLayout();
		flowLayout_2.setAlignment(FlowLayout.RIGHT);
		panel.add(ButtonPanel, BorderLayout.EAST);
		
		btnBack = new JButton("Back");
		ButtonPanel.add(btnBack);
		btnBack.setEnabled(false);
		
		btnNext = new JButton("Next");
		ButtonPanel.add(btnNext);
		
		btnFinish = new JButton("Finish");
		
		ButtonPanel.add(btnFinish);
		
		btnFinish.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				((FinalizePanel)forms[3]).updateModel();
				
			}
		});
		
		btnNext.addActionListener(new ActionListener() {			

			public void actionPerformed(ActionEvent arg0) {
				clickedNext();
			}
		});
		
		
		btnBack.addActionListener(new ActionListener() {			

			public void actionPerformed(ActionEvent arg0) {
				clickedBack();
			}
		});
		
		
		// filesMap is still null here, so Next and Finish both start disabled.
		enableBtnNext();
				
		model.addObserver(this);
		
		
	}
	
	
	
	/**
	 * index is set before the button states are chosen, and revalidate and repaint are needed
	 * because the component tree changes after display.
	 */
	private void changePanel(int from,int to){
		index=to;
		PanelUpdate cp= forms[from];
		remove(cp);
		add(forms[to], BorderLayout.CENTER);
		btnFinish.setEnabled(false);
		
		if(to== 0){
			btnBack.setEnabled(false);
			btnNext.setEnabled(true);
			
		}else if(to== forms.length -1){
			//last win form (Data output selection)
			btnNext.setEnabled(false);
			btnBack.setEnabled(true);
			btnFinish.setEnabled(true);
			
		}else {
			btnBack.setEnabled(true);
			btnNext.setEnabled(true);
		
		}
		revalidate();
		repaint();
		
	}
	
	private void clickedNext(){
		
		// From slot 0, valid files plus a Yes reply build slots 1 and 2, request sample output and
		// jump to slot 3; any other case goes to slot 1. For example, index 0 with validFiles true
		// and Yes gives index 3, and No gives index 1.
		if(index==0){
			
			
			if(filesMap.validFiles()==true){
				int reply=JOptionPane.showConfirmDialog(this, "Data looks good.\nMove on?", "Data Info", JOptionPane.YES_NO_OPTION);				
				if(reply==JOptionPane.YES_OPTION){
					forms[1] = new DelimeterConversionPanel(model, filesMap);
					forms[2] = new FieldSelectionPanel(filesMap,model);
					createFolderSelectionPanel();
					changePanel(index,3);
				}else{
					forms[1] = new DelimeterConversionPanel(model, filesMap);
					changePanel(index,index+1);
				}
								
			}else{
				forms[1] = new DelimeterConversionPanel(model, filesMap);
				changePanel(index,index+1);				
			}
			
		}else if(index==1){
			// Rebuilt on every Next from slot 1, so the form is created from the current filesMap.
			forms[2] = new FieldSelectionPanel(filesMap,model);
			
			changePanel(index,index+1);
			
		}else if(index==2){
			((FieldSelectionPanel)forms[2]).updateModel();
			
			createFolderSelectionPanel();
			
			changePanel(index,index+1);
			
		}
		
	}
	
	private void clickedBack(){
		 
		// Back is disabled on slot 0, so index-1 never drops below 0; after a jump from 0 to 3,
		// Back lands on the slot 2 built during that jump.
		changePanel(index,index-1);
		
		
	}
	
	private void closeWizzard(){
		// Climbs the parent chain to the enclosing Window and disposes it.
		Container c  = getParent();
		
		while(!(c instanceof Window)){
			c = c.getParent();
		}
		
		((Window)c).dispose();
	}
	
	private void enableBtnNext(){
		
		// With four slots, Next can be enabled only on slots 0 to 2. On the last slot Finish is
		// enabled instead.
		if(index<forms.length-1){
			btnNext.setEnabled(filesMap==null? false:filesMap.hasRequiredFiles());
			btnFinish.setEnabled(false);
		}else{
			btnNext.setEnabled(false);
			btnFinish.setEnabled(true);
		}
		
		
		
	}
	
	
	
	
	private void progressUpdate(ProgressValue p ){
		
		synchronized (progressBarUsed) {
			progressBarUsed=true;
		}
		
		
		progressBar.setVisible(true);
		progressBar.setStringPainted(true);
		
		// A percentage of 0 or less leaves the bar value unchanged, though a message still
		// replaces its text.
		if(p.getPercentage()>0){
				progressBar.setValue(p.getPercentage());
				if(p.getPercentage()==100){
					
					//keep the bar visible for extra 10 seconds
					Thread thread=new Thread(){				
						@Override
						public void run() {
							// Example: 100 arrives, the thread clears the flag and sleeps; a 40
							// arriving 3 seconds later sets the flag again, so the bar is not
							// hidden at the end of the sleep.
							synchronized (progressBarUsed) {
								progressBarUsed=false;
							}
							
							try {
								sleep(10000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							synchronized (progressBarUsed) {
								if(progressBarUsed==false)
									progressBar.setVisible(false);
							}
							
							
						}				
					};			
					thread.start();		
					
				}
			}
		if(p.getMessage()!= null){
			progressBar.setString(p.getMessage());
		}
		
		
	}
	
	
	
	private void showMessage(Message message){
		
		if(message instanceof ScrollMessage){
			// Other Message subtypes are ignored; only a success message closes the wizard, after
			// the dialog is dismissed.
			new ScrollableMessageDialog((Window)SwingUtilities.getRoot(this),(ScrollMessage)message);
		}else if(message instanceof SuccesfulMessage){
			JOptionPane.showMessageDialog(this, message.getMessage(),"Success", JOptionPane.INFORMATION_MESSAGE);
			closeWizzard();
			
		}
		
	}
	
	private void showFieldSelectionErrors(FieldErrorMessages errors){
		
		new ScrollableMessageDialog((Window)SwingUtilities.getRoot(this),errors);
		
	}
	
	private void showSampleOutputData(SampleOutputFile out){				
			((FieldSelectionPanel)forms[2]).previewData(out);		
	}
	
	private void createFolderSelectionPanel(){
		// Only sends the request; whatever the model answers reaches this panel through update().
		model.getSampleOutput();
		
	}
	
	public void createOutputFolder(){
		model.createOutputFolder();
	}
	
	
	private void sendAllOutputSample(SampleOutputList output){
		
		// Replaced on every SampleOutputList, so slot 3 always reflects the latest list.
		forms[3]= new FinalizePanel(model,output.getList());
	}
	
	
	private void updatePanels(){
		
		// Refreshes the current form and every earlier one, each on its own thread. For example,
		// index 2 starts threads for slots 2, 1 and 0; later slots are not refreshed because Next
		// rebuilds them.
		for (int i = index; i >= 0; i--) {
			// Final copy of the loop variable so the anonymous thread can capture it.
			final int panel=i;
			Thread thread=new Thread(){				
				@Override
				public void run() {
					forms[panel].updatePanel(filesMap);
					enableBtnNext();
				}				
			};			
			thread.start();			
		}
		
	}
	
	
	/**
	 * 
	 * @param o should be observer of FileChooserModel
	 */
	public void addObserver(Observer o){
		// Extra observers receive the same notifications as this panel.
		model.addObserver(o);
		
	}



	@Override
	public void update(Observable o, Object arg) {
		// Notifications from other observables, and argument types not listed, are ignored.
		if(o instanceof FileChooserModel){
			if(arg instanceof FilesMap){
				
				// Cached before updatePanels so the refresh threads and enableBtnNext read the new
				// map.
				filesMap =(FilesMap)arg;				
				updatePanels();
				
			}else if(arg instanceof Message){
				showMessage((Message)arg);
			}else if(arg instanceof SampleOutputFile){
				showSampleOutputData((SampleOutputFile)arg);
				
			}else if(arg instanceof SampleOutputList){
				sendAllOutputSample((SampleOutputList)arg);
				
			}else if(arg instanceof FieldErrorMessages){
				showFieldSelectionErrors((FieldErrorMessages)arg);
			}else if(arg instanceof ProgressValue){
				progressUpdate((ProgressValue)arg);
			}
			
		}
		
		
		
	}

}

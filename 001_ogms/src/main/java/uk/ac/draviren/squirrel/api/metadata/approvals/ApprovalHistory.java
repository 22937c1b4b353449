package uk.ac.draviren.squirrel.api.metadata.approvals;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * An ApprovalHistory allows us to preserve the audit trail of the approval process.
 * Insertion of Approvals uses the Set interface which has protection against duplicate insertions.
 * 
 */

public class ApprovalHistory {

    /**
     * Stays null until addApproval or setApprovalsSet is called, so getApprovalsSet may return
     * null.
     */
    private Set<Approval> approvalsSet = null;
    
    public ApprovalHistory() {
    }
    
    /**
     * With the TreeSet ordering, element 0 is the newest approval. Never returns null.
     */
    public Approval getLatestApprovalStatus() {
        if (approvalsSet != null && !approvalsSet.isEmpty()) {
            return (Approval) approvalsSet.toArray()[0];
        } else {
            return new Approval();
        }
    }

    public boolean addApproval(Approval theApprovalStatus) {
    	// Sorted by Approval.compareTo. An entry that compares equal to one already held is
    	// rejected, and add returns false.
    	if(approvalsSet==null) approvalsSet = new TreeSet<Approval>();
    	return approvalsSet.add(theApprovalStatus);
    }
    
    public boolean isApproved() {
        return getLatestApprovalStatus().isApproved();
    }

    @Override
    public String toString() {
        int count = 0;

        StringBuffer sb = new StringBuffer();
        if(approvalsSet!=null && approvalsSet.size()>0) {
        	for (Approval approval : approvalsSet) {
        		count++;
        		sb.append("("+count+") ");
        		sb.append(approval.toString()+"\n");
        	}
        }
        return sb.toString();
        
    }
    
    /**
     * @return the approvalsSet
     */
    public Set<Approval> getApprovalsSet() {
        return approvalsSet;
    }

    /**
     * @param approvalsSet the approvalsSet to set
     */
    public void setApprovalsSet(Set<Approval> approvalsSet) {
        this.approvalsSet = approvalsSet;
    }

    /**
     * Walks from the oldest approval to the newest and starts a new group whenever the level
     * drops. Array levels 1,0,2,1,0 (newest first) give the groups [0,1,2] and [0,1].
     */
    public List<List<Approval>> groupApprovalsInSet() {
        List<List<Approval>> returnApprovalGrouping = new ArrayList<List<Approval>>();
        List<Approval> singleApprovalSet = null;
        Approval readApproval = null;
        int levelStore=0;
        // Requires approvalsSet to be non-null. Levels must be zero or more, since each group
        // opens only on a level of at least 0.
        int i= approvalsSet.size()-1; //set up index counter
        Object[] approvalArr = approvalsSet.toArray(); //convert set to array
        if (i >= 0) {
            readApproval = (Approval) approvalArr[approvalsSet.size()-1]; //start from the last element
        }
        while (i >= 0) {
            //define the list that will hold the current group
            singleApprovalSet = new ArrayList<Approval>();

            //always start levelStore at 0
            levelStore=0;

            //while the levelInSet does not drop below the previous level
            while (i >= 0 && readApproval.getLevelInSet() >= levelStore){

                //if there are still items to consider add them to the current list
                singleApprovalSet.add(readApproval); //add to the current construct

                levelStore = readApproval.getLevelInSet(); //store back current order for group identification

                //decrement list index counter
                i--;
                //move to the next readApproval
                if (i >= 0) {
                    readApproval = (Approval) approvalArr[i];
                }
            }

            //must be at end of group so add to the return list of Approval sets
            returnApprovalGrouping.add(singleApprovalSet);
        }

        return returnApprovalGrouping;
    }

}

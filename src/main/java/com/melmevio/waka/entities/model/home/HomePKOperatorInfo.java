/*
 * Holds the two sides of a home PK vote and updates their counts and percentages in place when a
 * vote succeeds. onOperator writes Party's private fields directly, which the nesting permits.
 */
package com.melmevio.waka.entities.model.home;

public class HomePKOperatorInfo {
    private Party partyA;
    private Party partyB;

    public Party getPartyA() {
        return partyA;
    }

    public Party getPartyB() {
        return partyB;
    }

    /**
     * Part 1 adds a vote for A and part 2 a vote for B. Any other part changes no counts but still
     * recomputes percentages whenever there are votes. Nothing happens unless both parties exist.
     */
    public void onOperator(int operatorPart) {
        Party partyA = getPartyA();
        Party partyB = getPartyB();
        if (partyA != null && partyB != null) {
            if (operatorPart == 1) {
                partyA.operatorNumber++;
                // The side that received the vote gets status 1.
                partyA.operatorStatus = 1;
            } else if (operatorPart == 2) {
                partyB.operatorNumber++;
                partyB.operatorStatus = 1;
            }
            int total = partyA.operatorNumber + partyB.operatorNumber;
            if (total != 0) {
                // Integer division truncates A's share and B takes the remainder, so the pair
                // always sums to 100. For example, 1 and 2 votes give 33 and 67. With zero votes
                // the old percentages stay.
                partyA.operatorPercentage = partyA.operatorNumber * 100 / total;
                partyB.operatorPercentage = 100 - partyA.operatorPercentage;
            }
        }
    }

    public static class Party {
        private String operatorName;
        private int operatorStatus;
        private String operatorDescribe;
        private int operatorNumber;
        private int operatorPercentage;

        public String getOperatorName() {
            return operatorName;
        }

        public int getOperatorNumber() {
            return operatorNumber;
        }

        public int getOperatorPercentage() {
            return operatorPercentage;
        }

        public int getOperatorStatus() {
            return operatorStatus;
        }

        public String getOperatorDescribe() {
            return operatorDescribe;
        }
    }
}

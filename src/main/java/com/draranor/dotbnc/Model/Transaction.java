/*
 * Holder for one transaction record: title, branch title, date, id, points, amount, type and
 * invoice, all as strings and set only through the constructor.
 */
package com.draranor.dotbnc.Model;

public class Transaction {

    public String getPoints() {
        return points;
    }

    public String getAmount() {
        return amount;
    }

    private String title;
    private String branchTitle;
    private String date;
    private String transactionid;
    private String points;

    private String amount;
    private String type;
    private String invoice;
/**
 * There are no setters, so an object made this way returns null from every getter.
 */
public Transaction()
{

}
    /**
     * All eight parameters are strings, so their order must match the call site exactly;
     * misordered arguments compile without error.
     */
    public Transaction(String title, String branchTitle,String date,String transactionid,String points,String amount,String type,
                       String invoice) {
        this.title = title;
        this.branchTitle = branchTitle;
        this.date = date;
        this.transactionid = transactionid;
        this.points = points;
        this.amount = amount;
        this.type = type;
        this.invoice = invoice;
    }

    public String gettitle() {
        return title;
    }
    public String getbranchTitle() {
        return branchTitle;
    }

    public String getdate() {
        return date;
    }
    public String gettransactionid() {
        return transactionid;
    }
    public String getinvoice() {
        return invoice;
    }
    public String getType() {
        return type;
    }


}

/*
 * Collects parsed tickets in the order they were added, plus the sizes of the two source arrays;
 * addTicket is package-private.
 */
package com.alibaba.mobileim.channel.shop;

import java.util.ArrayList;
import java.util.List;

public class TicketList {
	public int buyerAppliedCount;
	public int sellerOfferedCount;
	private List<Ticket> tickets = new ArrayList<Ticket>();
	
	void addTicket(Ticket ticket) {
		tickets.add(ticket);
	}
	
	public List<Ticket> getTickets() {
		return tickets;
	}
}

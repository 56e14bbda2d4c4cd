/*
 * Adds a post and a company, each with an En variant, to Participant; construction goes through
 * Participant's constructor and reset, while these four fields start as null.
 */
package app.db2;

public class ParticipantDetails extends Participant {
	private String post;
	private String company;
	private String postEn;
	private String companyEn;

	public ParticipantDetails(String country, long id) {
		super(country, id);
	}

	public String getPost() {
		return post;
	}

	public void setPost(String post) {
		this.post = post;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setPostEn(String postEn) {
		this.postEn = postEn;
	}

	public void setCompanyEn(String companyEn) {
		this.companyEn = companyEn;
	}
}

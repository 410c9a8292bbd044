package com.daltaza.search;

import com.daltaza.AppTestCase;

/** Set-up through the server for the search tests: employers with positions, talents with resumes. */
public abstract class SearchCase extends AppTestCase {

	/** Registers an employer with a company and positions (name, address, salary level triples). */
	protected String boss(String phone, String company, String... positions) {
		return company(register(phone, "secret1", 0), phone, company, positions);
	}

	/** Gives the employer with that sign star level 5, a company and positions. */
	protected String company(String sign, String phone, String company, String... positions) {
		server.setTechLevel(phone, 5);
		post("boss/detail/update", "sign", sign, "companyName", company, "bossName", "王经理", "address", "北京市朝阳区",
				"contactWay", "010-66668888", "isRegister", "1", "repairRank", "2", "project", "发动机大修", "description", "一类维修企业");
		for (int i = 0; i < positions.length; i += 3) {
			post("boss/position/add", "sign", sign, "positionName", positions[i], "address", positions[i + 1], "moneyLevel",
					positions[i + 2], "contactWay", "13800001111", "description", "负责车辆维修", "benefits", "五险一金", "condition", "两年经验");
		}
		return sign;
	}

	/** Registers a talent with a nickname and resumes (position name, experience pairs). */
	protected String talent(String phone, String nickname, String... resumes) {
		String sign = register(phone, "secret1", 1);
		post("employee/detail/update", "sign", sign, "nickname", nickname, "sex", "1", "education", "2");
		for (int i = 0; i < resumes.length; i += 2) {
			post("employee/resume/add", "sign", sign, "positionName", resumes[i], "moneyLevel", "3", "address", "北京市海淀区",
					"contactWay", "13900002222", "experience", resumes[i + 1]);
		}
		return sign;
	}
}

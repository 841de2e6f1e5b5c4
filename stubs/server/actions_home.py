# Stand-in for the app's backend server: the Home hub's site list and the metadata lists (checklist questions, holidays, reasons).
from frame import action, ok, err, DB


def on_service_path(req):
    return req.path == 'service'


@action('GET_SITES_FOR_USER')
def get_sites_for_user(req):
    if not on_service_path(req):
        return err('INVALID_ACTION')
    emp_id = req.f.get('emp_id', '').strip()
    if not emp_id:
        return err('MISSING_INPUT')
    user = next((u for u in DB['users'] if u['emp_id'] == emp_id), None)
    if user is None:
        return err('INVALID_USERID')
    sites = [s for seq in user.get('sites', []) for s in DB['sites'] if s['school_seq'] == seq]
    if not sites:
        return err('NO_SITES')
    return ok([{'school_seq': s['school_seq'], 'site_id': s['site_id'], 'school_name': s['school_name'],
                'site_type': s['site_type']} for s in sites])


@action('GET_CHECKLIST_QUESTIONS')
def get_checklist_questions(req):
    if not on_service_path(req):
        return err('INVALID_ACTION')
    reply = ok([{'question_seq': q['question_seq'], 'question_text': q['question_text'],
                 'question_type': q['question_type']} for q in DB['checklist_questions']])
    reply['addnl_data'] = list(DB['checklist_addnl_data'])
    return reply


@action('GET_SCHOOL_HOLIDAYS')
def get_school_holidays(req):
    if not on_service_path(req):
        return err('INVALID_ACTION')
    return ok([{'holiday_seq': h['holiday_seq'], 'school_seq': h['school_seq'], 'date_holiday': h['date_holiday']}
               for h in DB['school_holidays']])


def reasons(rows):
    return ok([{'reason_seq': r['reason_seq'], 'reason_code': r['reason_code'], 'reason_text': r['reason_text']}
               for r in rows])


@action('GET_ALL_ABSENT_REASON')
def get_all_absent_reason(req):
    if not on_service_path(req):
        return err('INVALID_ACTION')
    return reasons(DB['absent_reasons'])


@action('GET_ALL_RESP_REASONS')
def get_all_resp_reasons(req):
    if not on_service_path(req):
        return err('INVALID_ACTION')
    return reasons(DB['response_reasons'])


@action('GET_RESIGN_REASONS')
def get_resign_reasons(req):
    if not on_service_path(req):
        return err('INVALID_ACTION')
    return ok([{'param_name': r['param_name'], 'param_id': r['param_id']} for r in DB['resign_reasons']])
